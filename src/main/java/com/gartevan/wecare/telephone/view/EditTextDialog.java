package com.gartevan.wecare.telephone.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartevan.wecare.R;

/**
 * Asks for a contact's name and phone number, filled in when an existing contact is edited. Clicks on the button
 * R.id.contact (pick from the phone's contacts; the caller fills the fields back with setNameEdit/setPhoneEdit) and
 * R.id.confirm (which also closes the dialog) go to the listener given to setOnClickListener.
 */
public class EditTextDialog extends Dialog {
    private final TextView titleView;
    private final EditText nameEdit;
    private final EditText phoneEdit;
    private final Button contactButton;
    private final Button confirmButton;

    public EditTextDialog(Activity activity) {
        this(activity, "", "");
    }

    public EditTextDialog(Activity activity, String name, String phone) {
        super(activity, R.style.customDialog);
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundResource(R.color.white);
        root.setPadding(padding, padding, padding, padding);
        titleView = new TextView(activity);
        titleView.setTextAppearance(activity, R.style.text_normal);
        titleView.setText("联系人");
        nameEdit = new EditText(activity);
        nameEdit.setHint("姓名");
        nameEdit.setSingleLine();
        nameEdit.setText(name);
        phoneEdit = new EditText(activity);
        phoneEdit.setHint("电话");
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneEdit.setText(phone);
        contactButton = new Button(activity);
        contactButton.setId(R.id.contact);
        contactButton.setText("通讯录");
        confirmButton = new Button(activity);
        confirmButton.setId(R.id.confirm);
        confirmButton.setText(R.string.confirm);
        LinearLayout buttons = new LinearLayout(activity);
        buttons.addView(contactButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(titleView);
        root.addView(nameEdit);
        root.addView(phoneEdit);
        root.addView(buttons);
        setContentView(root, new ViewGroup.LayoutParams((int) (280 * density), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setOnClickListener(final View.OnClickListener listener) {
        contactButton.setOnClickListener(listener);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClick(v);
            }
        });
    }

    public String getNameText() {
        return nameEdit.getText().toString().trim();
    }

    public String getPhoneText() {
        return phoneEdit.getText().toString().trim();
    }

    public void setNameEdit(String name) {
        nameEdit.setText(name);
    }

    public void setPhoneEdit(String phone) {
        phoneEdit.setText(phone);
    }
}
