/*
 * Displays a grid of nine watch functions and opens the matching screen when a cell is tapped.
 * onCreateView inflates the layout, binds views through Butter Knife and registers on the default
 * EventBus. It then lets initView build the grid adapter from screen metrics, label strings, icons
 * and background selectors, and onDestroyView undoes the binding and registration. onItemClick
 * reads the selected terminal from WeCareApp and refuses with a toast when none is selected or its
 * type rules the function out; otherwise it starts the chosen activity with the item's name
 * attached. newInstance hands out one shared static instance.
 */
package com.gartevan.wecare.watch;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.gartevan.wecare.PhotographWatchActivity;
import com.gartevan.wecare.R;
import com.gartevan.wecare.TyphonActivity;
import com.gartevan.wecare.WeCareApp;
import com.gartevan.wecare.adpater.GridAdapter_1;
import com.gartevan.wecare.alarmclock.AlarmClockActivity;
import com.gartevan.wecare.lock.LockManagerActivity;
import com.gartevan.wecare.map.AreaManageActivity;
import com.gartevan.wecare.map.LocationMapActivity2;
import com.gartevan.wecare.map.LocusMapActivity;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.pedometer.PedometerTodayActivity;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.view.GuideGallery;
import com.gartevan.wecare.view.MGridView;
import com.gartevan.wecare.watch.telephonebook.TelephoneBookActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WatchFragment extends Fragment implements AdapterView.OnItemClickListener {


    @Bind(R.id.gridView1)
    MGridView mGridView;

    @Bind(R.id.image_wall_gallery)
    GuideGallery mWallGallery;
    @Bind(R.id.gallery_point_linear)
    LinearLayout mPointLinear;

    @Bind(R.id.main_scrollview)
    ScrollView mainScrollview;

    private GridAdapter_1 mGridAdapter = null;

    private String[] location_modules = null;

    /**
     * Icon for each grid cell, in the same order as the cases in onItemClick.
     */
    private int[] images = null;

    private int[] colors = null;


    /**
     * Filled from the default display in initView; the width and density go to the grid adapter.
     */
    protected int mScreenWidth;
    protected int mScreenHeight;

    protected float density;


    /**
     * Lazily creates the shared instance on the first call and returns that same object on every
     * later call.
     */
    public static WatchFragment newInstance() {
        if (instance == null) {
            instance = new WatchFragment();
        }
        return instance;
    }

    private static WatchFragment instance;

    public WatchFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_ad_public, container, false);
        // Binding comes before initView because initView uses mGridView; registering needs the
        // @Subscribe method below, since EventBus rejects a subscriber that has none.
        ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);
        initView(view);
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scrolls the page back to the top 200 ms later; the null check covers the view being
        // unbound by onDestroyView before the delay runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mainScrollview != null) {
                    mainScrollview.scrollTo(0, 0);
                }
            }
        }, 200);

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors onCreateView, so each new view registers once and unregisters once; EventBus
        // rejects registering an object that is already registered.
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
    }

    void initView(View view) {
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        mScreenWidth = metric.widthPixels; // 屏幕宽度（像素）
        mScreenHeight = metric.heightPixels; // 屏幕高度（像素）
        density = metric.density;  // 屏幕密度（0.75 / 1.0 / 1.5）
        location_modules = getResources().getStringArray(R.array.watch_modules);

        images = new int[]{
                R.drawable.btn_location_mainpage,
                R.drawable.btn_locus_mainpage,
                R.drawable.btn_safetyzone_mainpage,
                R.drawable.btn_shoot_mainpage,
                R.drawable.btn_call_mainpage,
                R.drawable.btn_guardnum_mainpage,
                R.drawable.btn_lockmanage_mainpage,
                R.drawable.btn_alarm_mainpage,
                R.drawable.btn__motion_planning_mainpage
        };
        // Background selectors that GridAdapter_1 receives alongside the icons.
        colors = new int[]{
                R.drawable.grid_color_selector_1, R.drawable.grid_color_selector_2, R.drawable.grid_color_selector_3,
                R.drawable.grid_color_selector_1, R.drawable.grid_color_selector_2, R.drawable.grid_color_selector_3,
                R.drawable.grid_color_selector_4, R.drawable.grid_color_selector_5, R.drawable.grid_color_selector_1,
                R.drawable.grid_color_selector_2, R.drawable.grid_color_selector_3, R.drawable.grid_color_selector_3
        };
        // The adapter gets the activity as context plus labels, icons, backgrounds, screen width
        // and density, in that order.
        mGridAdapter = new GridAdapter_1(getActivity(), location_modules, images, colors, mScreenWidth, density);
        mGridView.setAdapter(mGridAdapter);

        // Taps are handled by this fragment's own onItemClick.
        mGridView.setOnItemClickListener(this);

    }


    /**
     * Cases 0 to 8 follow the grid order; each one first requires a selected terminal and
     * otherwise shows select_device and returns without starting anything.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Read afresh on each tap, so switching the selected device takes effect without
        // recreating the fragment.
        Terminal terminal = WeCareApp.getInstance().getTerminal();
        // The label of the tapped cell goes along as the itemName extra to every screen opened
        // from here.
        String itemName = (String) parent.getAdapter().getItem(position);
        Intent intent = new Intent();
        intent.putExtra("itemName", itemName);
        // Each rejecting branch returns early; only a break reaches startActivity below.
        switch (position) {
            case 0://位置管理
                if (terminal != null) {
                    intent.setClass(getActivity(), LocationMapActivity2.class);
                    intent.putExtra("option", 128);
                } else {
                    Toast.makeText(getActivity(), R.string.select_device, Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case 1://轨迹查看
                if (terminal != null) {
                    intent.setClass(getActivity(), LocusMapActivity.class);
                    intent.putExtra("option", 144);
                } else {
                    Toast.makeText(getActivity(), R.string.select_device, Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case 2://安全围栏
                if (terminal != null) {
                    intent.setClass(getActivity(), AreaManageActivity.class);
                } else {
                    Toast.makeText(getActivity(), R.string.select_device, Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case 3://远程拍摄
                if (terminal != null) {
                    // Remote shooting is refused when the type is "3" or the type name is "w08",
                    // and also for type "4" unless the name is "z12": type "4" named "z12", or
                    // type "1", opens PhotographWatchActivity, while type "4" with any other name
                    // is refused.
                    if (!"3".equals(terminal.getTerminal_type()) && !"w08".equals(terminal.getTerminal_type_name())) {
                        if ("4".equals(terminal.getTerminal_type()) && !"z12".equals(terminal.getTerminal_type_name())) {
                            Toast.makeText(getActivity(), R.string.terminal_function_remind, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        intent.setClass(getActivity(), PhotographWatchActivity.class);
                    } else {
                        Toast.makeText(getActivity(), R.string.terminal_function_remind, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.select_device, Toast.LENGTH_SHORT).show();
                    return;
                }
                break;

            case 4:// 通话
                if (terminal != null) {
                    // Calls are refused only when the type is "3" and the name is not "w08", so a
                    // type "3" terminal named "w08" still opens TyphonActivity.
                    if ("3".equals(terminal.getTerminal_type()) && !"w08".equals(terminal.getTerminal_type_name())) {
                        Toast.makeText(getActivity(), R.string.terminal_function_remind, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    intent.setClass(getActivity(), TyphonActivity.class);
                } else {
                    Toast.makeText(getActivity(), R.string.select_device, Toast.LENGTH_SHORT).show();
                    return;
                }
                break;

            case 5:// 电话本
                if (terminal != null) {
                    // Same rule as the call case, here guarding TelephoneBookActivity.
                    if ("3".equals(terminal.getTerminal_type()) && !"w08".equals(terminal.getTerminal_type_name())) {
                        Toast.makeText(getActivity(), R.string.terminal_function_remind, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    intent.setClass(getActivity(), TelephoneBookActivity.class);

                } else {
                    Toast.makeText(getActivity(), R.string.select_device, Toast.LENGTH_SHORT).show();
                    return;
                }

                break;
            case 6: // 锁机管理
                if (terminal != null) {
                    // Unlike the call and phonebook cases, any one of type "3", name "w08" or name
                    // "kd100" is enough to refuse lock management.
                    if ("3".equals(terminal.getTerminal_type()) || "w08".equals(terminal.getTerminal_type_name()) ||
                            "kd100".equals(terminal.getTerminal_type_name())) {
                        Toast.makeText(getActivity(), R.string.terminal_function_remind, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    intent.setClass(getActivity(), LockManagerActivity.class);

                } else {
                    Toast.makeText(getActivity(), R.string.select_device, Toast.LENGTH_SHORT).show();
                    return;
                }
                break;

            case 7: //  上学提醒(闹钟)
                if (terminal != null) {
                    // Only a "w08" terminal needs a live network connection before the alarm
                    // screen opens; every other type goes straight there.
                    if (!"w08".equals(terminal.getTerminal_type_name())) {
                        intent.setClass(getActivity(), AlarmClockActivity.class);
                    } else {
                        if (HttpUtils.isNetworkConnected(getActivity())) {
                            intent.setClass(getActivity(), AlarmClockActivity.class);
                        } else {
                            Toast.makeText(getActivity(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                } else {
                    Toast.makeText(getActivity(), R.string.select_device, Toast.LENGTH_SHORT).show();
                    return;
                }

                break;
            case 8: //  计步
                if (terminal != null) {
                    // Same network rule as the alarm case, applied to the pedometer screen.
                    if (!"w08".equals(terminal.getTerminal_type_name())) {
                        intent.setClass(getActivity(), PedometerTodayActivity.class);
                    } else {
                        if (HttpUtils.isNetworkConnected(getActivity())) {
                            intent.setClass(getActivity(), PedometerTodayActivity.class);
                        } else {
                            Toast.makeText(getActivity(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                } else {
                    Toast.makeText(getActivity(), R.string.select_device, Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            default:
                break;

        }
        // Launched through the host activity, so the intent carries only the class, itemName and,
        // for cases 0 and 1, option.
        getActivity().startActivity(intent);
    }




    /**
     * With an Object parameter it matches every event posted to the default bus while registered,
     * and with no threadMode given EventBus calls it on the posting thread; its body does nothing.
     */
    @Subscribe
    public void onEventMainThread(Object event) {

    }
}
