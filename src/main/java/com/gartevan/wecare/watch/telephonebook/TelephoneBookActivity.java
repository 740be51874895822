/*
 * Shows and edits the contact list of the current terminal, loading it from the server and writing
 * it back after each change. onCreate binds a TelephoneBookAdapter to mDataList and requests the
 * contacts; the reply arrives in onEventMainThread, which replaces mDataList and refreshes the
 * list and the add button. Adding, modifying and deleting go through dialogs that change mDataList
 * in place and then call saveChildCfgMsg, which sends five slots. A contact picked from the phone
 * is read back in onActivityResult and written into the open edit dialog.
 */
package com.gartevan.wecare.watch.telephonebook;

import android.content.ContentResolver;
import android.content.Intent;
import android.data.entity.BaseResp;
import android.data.entity.ContactBean;
import android.data.entity.GetMsgSosReq;
import android.data.entity.GetMsgSosResp;
import android.data.entity.SaveChildCfgMsgReq;
import android.data.remote.HttpImpl;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.WeCareApp;
import com.gartevan.wecare.telephone.view.EditTextDialog;
import com.gartevan.wecare.telephone.view.MyAlertDialog;
import com.gartevan.wecare.utils.ToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TelephoneBookActivity extends WeCareActivity implements View.OnClickListener, TelephoneBookAdapter.OnClickDeleteListener {
    private TelephoneBookAdapter mAdapter;
    /**
     * The list the adapter shows; onEventMainThread swaps in the server's list, so every
     * reassignment has to be followed by mAdapter.update.
     */
    private List<ContactBean> mDataList = new ArrayList<>();
    private ListView telephoneList;
    private Button addBtn;
    private EditTextDialog mEditTextDialog;
    private MyAlertDialog mAlertDialog;
    /**
     * Terminal id kept as a string for request bodies and parsed back to an int in
     * saveChildCfgMsg.
     */
    private String childId;
    private String childName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telephone_book);

        telephoneList = (ListView) findViewById(R.id.telephone_list);
        addBtn = (Button) findViewById(R.id.add);
        addBtn.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        TextView watchNameTv = (TextView) findViewById(R.id.watch_name_tv);
        watchNameTv.setVisibility(View.VISIBLE);
        childName = mWeCareApp.getTerminal().getTerminal_alias();
        watchNameTv.setText(childName);
        mAdapter = new TelephoneBookAdapter(this, mDataList);
        mAdapter.setOnClickDeleteListener(this);
        telephoneList.setAdapter(mAdapter);

        childId = WeCareApp.getInstance().getTerminal().getTerminal_id() + "";
        // The contacts arrive later as a GetMsgSosResp handled in onEventMainThread; until then
        // the list is empty.
        HttpImpl.getInstance().getCfgMessage(new Gson().toJson(new GetMsgSosReq(childId)));
    }

    /**
     * 更新数据并在服务器保存
     */
    private void saveChildCfgMsg() {
        SaveChildCfgMsgReq requst = new SaveChildCfgMsgReq();
        requst.setCareName(childName);

        // The request always carries exactly five contacts: real entries fill the first slots and
        // the rest get an empty name and number, e.g. 2 contacts give 2 entries plus 3 blanks.
        // Entries beyond the fifth are not sent.
        ContactBean[] contactArr = new ContactBean[5];
        for (int i = 0; i < 5; i++) {
            contactArr[i] = mDataList.size() >= (i + 1) ? mDataList.get(i) : new ContactBean("", "");
        }
        requst.setContacts(Arrays.asList(contactArr));

        // Integer.valueOf throws NumberFormatException if childId is not a plain number.
        requst.setChildId(Integer.valueOf(childId));

        HttpImpl.getInstance().saveChildCfgMsg(new Gson().toJson(requst));
    }

    @Override
    public void onEventMainThread(Object object) {
        if (object instanceof GetMsgSosResp) {
            GetMsgSosResp resp = (GetMsgSosResp) object;
            // The adapter is given this same reference, so later in-place edits of mDataList show
            // up after each update.
            mDataList = resp.getContacts();
            //加载数据
            mAdapter.update(mDataList);
            showAddButton();
        }

        // A save reply is a BaseResp whose state "0" means success; on any other state its message
        // is shown and the list is fetched again so the screen matches the server rather than the
        // rejected local edit.
        if (object instanceof BaseResp) {
            BaseResp resp = (BaseResp) object;
            if ("0".equals(resp.getState())) {
                ToastUtil.show(this, "修改成功");
            } else {
                ToastUtil.show(this, resp.getMsg());

                //重新获取服务器数据
                HttpImpl.getInstance().getCfgMessage(new Gson().toJson(new GetMsgSosReq(childId)));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                // -1 makes showChooseDialog open an empty add dialog.
                showChooseDialog(-1);
                break;
            case R.id.back:
                finish();
                break;
        }

    }

    /** At 5 contacts the add button is hidden. Below 5 it is shown. */
    private void showAddButton() {
        addBtn.setVisibility(mDataList.size() >= 5 ? View.GONE : View.VISIBLE);
    }

    void showDeleteDialog(String message, final int position) {
        // The entry is removed only on confirmation; then the list and add button are refreshed
        // before the five-slot list is pushed to the server.
        mAlertDialog = new MyAlertDialog(this, R.style.customDialog).setMessage(message).setPositiveButton("确定", new View.OnClickListener() { // 确定
            @Override
            public void onClick(View v) {
                mDataList.remove(position);
                mAdapter.update(mDataList);
                showAddButton();

                saveChildCfgMsg();
            }
        }).setCancelButton("取消", new View.OnClickListener() { // 取消
            @Override
            public void onClick(View v) {
            }
        });
        mAlertDialog.show();
    }

    /**
     * index -1 means adding; any other value edits that entry and prefills the dialog with its
     * current name and number.
     */
    void showChooseDialog(final int index) {
        if (index == -1) {
            mEditTextDialog = new EditTextDialog(this);
        } else {
            mEditTextDialog = new EditTextDialog(this, mDataList.get(index).getName(), mDataList.get(index).getPhoneNumber());
        }

        mEditTextDialog.setTitle(index == -1 ? "添加联系人" : "修改联系人");
        mEditTextDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.confirm:
                        if (index == -1) {
                            // Only new contacts are checked for an empty name or phone; an edit
                            // stores the fields as typed.
                            if (TextUtils.isEmpty(mEditTextDialog.getNameText()) || TextUtils.isEmpty(mEditTextDialog.getPhoneText())) {
                                ToastUtil.show(TelephoneBookActivity.this, "姓名或电话不能为空！");
                            } else {
                                mDataList.add(new ContactBean(mEditTextDialog.getNameText(), mEditTextDialog.getPhoneText()));
                                showAddButton();

                                mAdapter.update(mDataList);

                                saveChildCfgMsg();
                            }
                        } else {
                            mDataList.get(index).setName(mEditTextDialog.getNameText());
                            mDataList.get(index).setPhoneNumber(mEditTextDialog.getPhoneText());

                            mAdapter.update(mDataList);

                            saveChildCfgMsg();
                        }
                        break;
                    case R.id.contact:
                        // The picked contact comes back through onActivityResult and fills this
                        // same dialog, which is why mEditTextDialog is kept in a field.
                        btn_contacts();
                        break;
                }
            }
        });
        mEditTextDialog.show();
    }

    private void btn_contacts() {
        Intent intent = new Intent("android.intent.action.PICK",
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setType("vnd.android.cursor.dir/phone_v2");
        // onActivityResult handles any result carrying data the same way, whatever the request
        // code.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri;
        // A cancelled pick returns null data and changes nothing; the dialog is filled only when a
        // number was found.
        if (data != null) {
            uri = data.getData();
            String[] contacts = getPhoneContacts(uri);

            if (contacts[1] != null) {
                String username = contacts[0];
                String usernamePhone = contacts[1];
                usernamePhone = formatPhoneNum(usernamePhone);

                mEditTextDialog.setNameEdit(username);
                mEditTextDialog.setPhoneEdit(usernamePhone);
            }
        }
    }

    // 根据Uri查询相应的ContentProvider，cursor为获得的数据
    private String[] getPhoneContacts(Uri uri) {
        // Both slots stay null if the cursor is missing or empty, which onActivityResult detects
        // through slot 1.
        String[] contact = new String[2];
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            // 取得联系人的名字索引
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            contact[0] = cursor.getString(nameFieldColumnIndex);
            // 取得电话号码
            contact[1] = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            Log.i("contacts", String.valueOf(contact[0]));
            Log.i("contactsUsername", String.valueOf(contact[1]));
        }
        // The cursor is closed on every path, including an empty result.
        if (cursor != null) {
            cursor.close();
        }
        return contact;
    }

    // 格式化手机号，去+86 和空格
    private String formatPhoneNum(String phoneNum) {
        // The +86 branch is tried first at each position, so the whole prefix is removed before
        // single non-digits are dropped, e.g. "+86 12-34" becomes "1234"; an 86 without a plus is
        // kept.
        String regex = "(\\+86)|[^0-9]";
        Pattern pattern = Pattern.compile(regex);
        Matcher m = pattern.matcher(phoneNum);
        return m.replaceAll("");
    }

    @Override
    public void onDeleteClick(int position) {
        // Deletion waits for the confirmation dialog rather than removing at once.
        showDeleteDialog("确认删除该联系人吗？", position);
    }

    @Override
    public void onModifyClick(int position) {
        showChooseDialog(position);
    }
}
