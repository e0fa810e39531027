/*
 * Edit list for typed values of type 5. It loads those entries from Database into the inherited
 * adapter, builds new entries from the input field and shows its own string for each validation
 * outcome of EditListView. Whether an entry may be removed is decided by
 * applicationCore.innIsNotUse.
 */
package com.valbetia.MDEpilepsy.view;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.Utils.Database;
import com.valbetia.MDEpilepsy.model.TypedValue;

import java.util.List;

public class EditInnView extends EditListView {

	public EditInnView(ApplicationCore applicationCore) {
		super(applicationCore);
	}

	@Override
	public void updateEditList() {
		List<TypedValue> innItems = Database.getInstance(applicationCore.getActivity()).getTypedValue(5, true);
		adapter.setValues(innItems);
	}

	@Override
	public void nameEmpty() {
		applicationCore.showMessage(applicationCore.getActivity().getString(R.string.edit_inn_create_name));
	}

	@Override
	public void nameHave() {
		applicationCore.showMessage(applicationCore.getActivity().getString(R.string.edit_inn_is_have));
	}

	@Override
	public void itemUse() {
		applicationCore.showMessage(applicationCore.getActivity().getString(R.string.edit_inn_is_used));
	}

	@Override
	public boolean itemIsNotUse(TypedValue item) {
		return applicationCore.innIsNotUse(item);
	}

	@Override
	public String getConfirmRemoveMessage() {
		return applicationCore.getActivity().getString(R.string.edit_inn_remove_text);
	}

	@Override
	public TypedValue createItem() {
		TypedValue value = new TypedValue();
		value.setTypeId(5);
		// The input is trimmed, lower-cased and its first character upper-cased, so " aBC dEF "
		// becomes "Abc def". Empty input stays empty, and onClick then reports nameEmpty.
		char[] name = inputName.getText().toString().trim().toLowerCase().toCharArray();
		if (name != null && name.length > 0) {
			name[0] = Character.toUpperCase(name[0]);
		}
		value.setName(String.valueOf(name));
		return value;
	}
}
