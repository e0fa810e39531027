/*
 * Abstract editor for a list of TypedValue entries: it inflates a layout holding a list, an input
 * field and an add button, and subclasses supply loading, item creation, usage checks and
 * messages. Adding runs createItem, rejects names shorter than two characters or already known to
 * applicationCore, then stores the item, reloads the list and notifies the listener. Each row can
 * be selected, which reports its name and dismisses the parent dialog. A row can be deleted when
 * it is deletable and not in use, after the user confirms.
 */
package com.valbetia.MDEpilepsy.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.model.TypedValue;

import java.util.ArrayList;
import java.util.List;

public abstract class EditListView implements  View.OnClickListener {

    protected EditListAdapter adapter;
    protected ListView listView;
    protected ApplicationCore applicationCore;
    protected View addButton;
    protected EditText inputName;
    protected View view;
    protected Dialog parentViewDialog;
    protected OnChangeEditListListener listener;

    public EditListView(ApplicationCore applicationCore) {
        this.applicationCore = applicationCore;
        // The adapter must exist before initView, because initView calls updateEditList, which
        // subclasses use to fill the adapter.
        adapter = new EditListAdapter();
        initView();
    }

    private void initView() {
        view = View.inflate(applicationCore.getActivity(),R.layout.edit_list_view,null);
        // The root view is also routed to onClick, but only the add button acts there.
        view.setOnClickListener(this);
        listView = (ListView)view.findViewById(R.id.edit_list_listview);
        listView.setAdapter(adapter);
        addButton = view.findViewById(R.id.add_button);
        addButton.setOnClickListener(this);
        inputName = (EditText)view.findViewById(R.id.editText);
        // Runs from the base constructor, before any subclass constructor body, so an override may
        // rely only on fields this class has set by then.
        updateEditList();
    }

    abstract public void updateEditList();
    abstract public void nameEmpty();
    abstract public void nameHave();
    abstract public void itemUse();
    abstract public boolean itemIsNotUse(TypedValue item);
    abstract public String getConfirmRemoveMessage();
    abstract public TypedValue createItem();

    public View getView()
    {
        return view;
    }

    private void onChange()
    {
        if(listener != null)
            listener.onChange();
    }

    /**
     * The listener is told first, then the host dialog, if any, is dismissed.
     */
    private void onSelect(String item)
    {
        if(listener != null)
            listener.onSelect(item);
        if(parentViewDialog != null)
            parentViewDialog.dismiss();
    }

    public interface OnChangeEditListListener
    {
        void onChange();
        void onSelect(String item);
    }

    public void setParentViewDialog(Dialog parentViewDialog)
    {
        this.parentViewDialog = parentViewDialog;
    }

    public boolean isHaveItem(TypedValue item)
    {
        return applicationCore.isHaveTypedValue(item);
    }

    public void removeItem(TypedValue item)
    {
        applicationCore.removeTypedValue(item);
    }

    @Override
    public void onClick(View view) {
        if(addButton == view) {
            TypedValue value = createItem();
            // Example: input " a " becomes "A" of length 1, so nameEmpty is reported. Duplicates
            // are decided by applicationCore.isHaveTypedValue.
            if (TextUtils.isEmpty(value.getName()) || value.getName().length() < 2) {
                nameEmpty();
            } else if (isHaveItem(value)) {
                nameHave();
            } else {
                addItem(value);
                // The list is reloaded from storage rather than patched; the input is then cleared
                // and the listener notified.
                updateEditList();
                inputName.setText("");
                onChange();
                hideKeyboard();
            }
        }
    }

    protected void addItem(TypedValue value)
    {
        applicationCore.addTypedValue(value);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) applicationCore.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && inputName!=null)
            imm.hideSoftInputFromWindow(inputName.getWindowToken(), 0);
    }

    public class EditListAdapter extends BaseAdapter{
        private List<TypedValue> values = new ArrayList<>();

        public void setValues(List<TypedValue> values) {
            // Replaces the list reference and redraws the rows.
            this.values = values;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public Object getItem(int i) {
            return values.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids shift whenever the list is reloaded.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            HolderView holderView;
            // Recycled rows keep their HolderView in the tag, so the child lookups run only once
            // per row view.
            if(view == null){
                holderView = new HolderView();
                view = applicationCore.getInflater().inflate(R.layout.edit_inn_item,listView,false);
                holderView.itemName = (TextView)view.findViewById(R.id.inn_name_textview);
                holderView.itemDeleteButton = view.findViewById(R.id.edit_inn_delete_button);
                view.setTag(holderView);
            }else{
                holderView = (HolderView)view.getTag();
            }
            final TypedValue value = values.get(i);
            holderView.itemName.setText(value.getName());
            // The delete listener is reattached on every bind so it captures this row's value;
            // recycled rows hide the button when the item is not deletable.
            if(value.isDeletable()) {
                holderView.itemDeleteButton.setVisibility(View.VISIBLE);
                holderView.itemDeleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removal is offered only when the subclass reports the item unused, and
                        // it runs only if the user confirms.
                        if (itemIsNotUse(value)) {
                            applicationCore.showUserConfirmDialog(getConfirmRemoveMessage(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    removeItem(value);
                                    updateEditList();
                                    onChange();
                                }
                            });
                        } else {
                            itemUse();
                        }
                    }
                });
            }else{
                holderView.itemDeleteButton.setVisibility(View.GONE);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row's displayed name, read from its bound text view, is what onSelect
                    // receives.
                    HolderView holderView1 = (HolderView)view.getTag();
                    onSelect(holderView1.itemName.getText().toString());
                }
            });
            return view;
        }

    }

    public class HolderView{
        public TextView itemName;
        public View itemDeleteButton;
    }

    public void setOnChangeEditListListener(OnChangeEditListListener listener)
    {
        this.listener = listener;
    }

}
