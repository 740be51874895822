/*
 * Builds hard-coded lists of sample ItemModel chat messages. The no-argument overload returns an
 * empty list. The Context overload returns six messages typed 1001 or 1002. The ItemDaoUtils
 * overload builds the same six messages, sets message type 7 on each 1001 entry, and inserts the
 * whole list through the DAO before returning it.
 */
package com.gartevan.wecare.watch.chat;

import android.content.Context;
import android.data.local.ItemDaoUtils;

import java.util.ArrayList;

public class TestData {

    /**
     * Each call returns a new, empty, mutable list.
     */
    public static ArrayList<ItemModel> getTestAdData() {
        ArrayList<ItemModel> arrayList = new ArrayList<ItemModel>();

        return arrayList;
    }

    public static ArrayList<ItemModel> getTestAdData(Context context) {
        ArrayList<ItemModel> arrayList = new ArrayList<ItemModel>();

        // One variable is reused, but each block assigns a fresh ItemModel before setting fields,
        // so all six entries are distinct objects. Types 1001 and 1002 are the same codes that
        // ChatAdapter passes to onVoiceClick for left and right bubbles.
        ItemModel dayTest = new ItemModel();
        dayTest.setContent("你好？我们交个朋友吧！");
        dayTest.setIcon("http://img.my.csdn.net/uploads/201508/05/1438760758_3497.jpg");
        dayTest.setType(1001);
        arrayList.add(dayTest);

        dayTest = new ItemModel();
        dayTest.setContent("我是隔壁小王，你是谁？");
        dayTest.setIcon("http://img.my.csdn.net/uploads/201508/05/1438760758_6667.jpg");
        dayTest.setType(1001);
        arrayList.add(dayTest);

        dayTest = new ItemModel();
        dayTest.setContent("what？你真不知道我是谁吗？哭~");
        dayTest.setIcon("http://img.my.csdn.net/uploads/201508/05/1438760758_3497.jpg");
        dayTest.setType(1002);
        arrayList.add(dayTest);

        dayTest = new ItemModel();
        dayTest.setContent("大哥，别哭，我真不知道");
        dayTest.setIcon("http://img.my.csdn.net/uploads/201508/05/1438760758_6667.jpg");
        dayTest.setType(1001);
        arrayList.add(dayTest);

        dayTest = new ItemModel();
        dayTest.setContent("卧槽，你不知道你来撩妹？");
        dayTest.setIcon("http://img.my.csdn.net/uploads/201508/05/1438760758_3497.jpg");
        dayTest.setType(1002);
        arrayList.add(dayTest);

        dayTest = new ItemModel();
        dayTest.setContent("你是妹子，卧槽，我怎么没看出来？");
        dayTest.setIcon("http://img.my.csdn.net/uploads/201508/05/1438760758_6667.jpg");
        dayTest.setType(1001);
        arrayList.add(dayTest);

        return arrayList;
    }

    public static ArrayList<ItemModel> getTestAdData(ItemDaoUtils mDaoUtils) {
        ArrayList<ItemModel> arrayList = new ArrayList<ItemModel>();
        ItemModel dayTest = new ItemModel();
        dayTest.setContent("你好？我们交个朋友吧！");
        dayTest.setIcon("http://img.my.csdn.net/uploads/201508/05/1438760758_3497.jpg");
        dayTest.setType(1001);
        // Message type 7 is set only on the four type-1001 entries; the two type-1002 entries keep
        // whatever message type a new ItemModel has.
        dayTest.setMessageType(7);
        arrayList.add(dayTest);

        dayTest = new ItemModel();
        dayTest.setContent("我是隔壁小王，你是谁？");
        dayTest.setIcon("http://img.my.csdn.net/uploads/201508/05/1438760758_6667.jpg");
        dayTest.setType(1001);
        dayTest.setMessageType(7);
        arrayList.add(dayTest);

        dayTest = new ItemModel();
        dayTest.setContent("what？你真不知道我是谁吗？哭~");
        dayTest.setIcon("http://img.my.csdn.net/uploads/201508/05/1438760758_3497.jpg");
        dayTest.setType(1002);
        arrayList.add(dayTest);

        dayTest = new ItemModel();
        dayTest.setContent("大哥，别哭，我真不知道");
        dayTest.setIcon("http://img.my.csdn.net/uploads/201508/05/1438760758_6667.jpg");
        dayTest.setType(1001);
        dayTest.setMessageType(7);
        arrayList.add(dayTest);

        dayTest = new ItemModel();
        dayTest.setContent("卧槽，你不知道你来撩妹？");
        dayTest.setIcon("http://img.my.csdn.net/uploads/201508/05/1438760758_3497.jpg");
        dayTest.setType(1002);
        arrayList.add(dayTest);

        dayTest = new ItemModel();
        dayTest.setContent("你是妹子，卧槽，我怎么没看出来？");
        dayTest.setIcon("http://img.my.csdn.net/uploads/201508/05/1438760758_6667.jpg");
        dayTest.setType(1001);
        dayTest.setMessageType(7);
        arrayList.add(dayTest);

        // Inserts all six entries in one call and then returns the same list, so mDaoUtils must
        // not be null.
        mDaoUtils.insert(arrayList);
        return arrayList;
    }
}
