package com.valbetia.MDEpilepsy.model;

import com.j256.ormlite.field.DatabaseField;

public class TypedValue {
    /**
     * Plain generated id: ids set before create() are ignored and rows are numbered in insert order.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "name")
    private String name;

    /**
     * 1 = fit types, 2/3 = fit subtypes, 5 = INN, 6 = medication form.
     */
    @DatabaseField(columnName = "typeId")
    private int typeId;

    /**
     * Seeded values are not deletable; values the user adds are.
     */
    @DatabaseField(columnName = "deletable")
    private boolean deletable = true;

    /**
     * Soft delete flag.
     */
    @DatabaseField(columnName = "deleted")
    private boolean deleted;

    public TypedValue() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
