/*
 * Shows a map point-picking overlay during route guidance. The constructor inflates the layout and
 * a popup into the given container and wires the back and confirm buttons. onShow registers a map
 * observer and sets view state 4, onHide hides the layout and sets state 3, and release detaches
 * the layout and removes the observer. handleSingleClick turns a screen tap into a geographic
 * point and shows it in the popup. confirmPickPoint then applies that point as a via point or a
 * new end point according to RGCacheStatus.sPickPointType, while exitPickPoint leaves picking
 * mode.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.ui.routeguide.control.RGEventController;
import com.baidu.navisdk.ui.routeguide.control.RGPointController;
import com.baidu.navisdk.ui.routeguide.control.RGViewController;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.navisdk.ui.routeguide.subview.widget.PickPointPopup;
import com.baidu.navisdk.util.common.LogUtil;
import com.baidu.navisdk.util.jar.JarUtils;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

public class RouteGuidePickPointView extends RouteGuideSubView implements
        View.OnClickListener {
    /**
     * Set by handleSingleClick; while it is false, confirmPickPointIfSelected does nothing.
     */
    private boolean pickPointSelected = false;

    private Activity activity;
    private View pickView;
    private ViewGroup container;
    private PickPointPopup pickPopup;
    /**
     * Created once per view, so the instance registered in onShow is the same one removed in
     * release.
     */
    private BNMapObserver mapObserver = new PickPointMapObserver(this);

    // 按钮（返回及确认）
    private ImageButton backButton;
    private ImageButton confirmButton;

    // 标题部分
    private RelativeLayout titleLayout;
    private TextView titleText;

    public RouteGuidePickPointView(Activity activity, ViewGroup container,
            PickPointListener listener) {
        this.activity = activity;
        this.pickPointListener = listener;
        this.container = container;

        pickView = JarUtils.inflate(activity,
                R.layout.nsdk_layout_rg_selectpt_view, null);

        // The layout must be added first, because the title and buttons below are looked up
        // through the container, not through pickView.
        this.container.addView(pickView);

        pickPopup = new PickPointPopup(activity);
        pickPopup.setShowDetail(false);
        pickPopup.setMapController(BNMapController.getInstance().getMapController());
        // The popup's view is added after the layout, so it follows the layout in the container's
        // child order.
        this.container.addView(pickPopup.getView());

        titleLayout = (RelativeLayout) this.container
                .findViewById(R.id.pickpoint_title_layout);
        titleText = (TextView) this.container
                .findViewById(R.id.pickpoint_title_tv);

        backButton = (ImageButton) this.container
                .findViewById(R.id.btn_pickpoint_back);
        backButton.setOnClickListener(new BackClickListener(this));

        confirmButton = (ImageButton) this.container
                .findViewById(R.id.btn_confirm_pickpoint);
        confirmButton.setOnClickListener(new ConfirmClickListener(this));
    }

    @Override
    protected void onShow() {
        super.onShow();

        // onHide leaves the observer registered; only release removes it.
        BNMapController.getInstance().addObserver(mapObserver);

        if (pickView != null) {
            pickView.setVisibility(View.VISIBLE);
        }

        // Gives the view controller state 4 while picking; onHide sets 3 on the way out.
        RGViewController.getInstance().setViewState(4);
    }

    @Override
    protected void onHide() {
        super.onHide();

        if (pickView != null) {
            pickView.setVisibility(View.INVISIBLE);
        }

        RGViewController.getInstance().setViewState(3);
    }

    /**
     * 释放模块点选view层
     */
    public void release() {
        // The guard means a repeated release call skips the view removal and only deletes the
        // observer again.
        if (null != container && null != pickView) {
            container.removeView(pickView);
            pickView = null;
        }

        BNMapController.getInstance().deleteObserver(mapObserver);
    }

    @Override
    public void onClick(View v) {
    }

    public void applyStyle(boolean isDay) {
        // Styling is skipped entirely if any of the four views was not found in the container.
        if (null == backButton || null == confirmButton
                || null == titleLayout || null == titleText) {
            return;
        }

        // Text colours are packed ARGB ints, the first for day and the second for night.
        titleText.setTextColor(isDay ? -13421773 : -5063231);

        backButton
                .setBackgroundDrawable(JarUtils
                        .getResources()
                        .getDrawable(
                                isDay ? R.drawable.nsdk_drawable_common_bg_prj_card_selector
                                        : R.drawable.nsdk_drawable_common_bg_prj_card_night));

        backButton
                .setImageDrawable(JarUtils
                        .getResources()
                        .getDrawable(
                                isDay ? R.drawable.nsdk_drawable_common_ic_map_back
                                        : R.drawable.nsdk_drawable_common_ic_map_back_night));

        confirmButton
                .setBackgroundDrawable(JarUtils
                        .getResources()
                        .getDrawable(
                                isDay ? R.drawable.nsdk_drawable_common_bg_prj_card_selector
                                        : R.drawable.nsdk_drawable_common_bg_prj_card_night));

        titleLayout
                .setBackgroundDrawable(JarUtils
                        .getResources()
                        .getDrawable(
                                isDay ? R.drawable.nsdk_drawable_common_bg_prj_card_selector
                                        : R.drawable.nsdk_drawable_common_bg_prj_card_night));
    }

    private void handleSingleClick(MotionEvent e) {
        LogUtil.e("RouteGuide", "handleSingleClick START");
        // The event's float coordinates are truncated to whole pixels before conversion to a map
        // point.
        GeoPoint geoPoint = BNMapController.getInstance()
                .getGeoPosByScreenPos((int) e.getX(), (int) e.getY());
        RoutePlanModel planModel = (RoutePlanModel) NaviDataEngine
                .getInstance().getModel("RoutePlanModel");
        planModel.getPointSelectNode().setFrom(4);
        String address = JarUtils.getResources().getString(
                R.string.nsdk_string_rg_pick_point);
        // The label defaults to the generic pick-point string; type 1 swaps in the via-point
        // string and type 2 the end-point string, the same codes confirmPickPoint acts on.
        if (RGCacheStatus.sPickPointType == 1) // 过路点
        {
            address = JarUtils.getResources().getString(
                    R.string.nsdk_string_rg_pick_via_point);
        } else if (RGCacheStatus.sPickPointType == 2) // 终点
        {
            address = JarUtils.getResources().getString(
                    R.string.nsdk_string_rg_pick_end_point);
        }
        if (pickPopup != null) {
            pickPopup.show(geoPoint, address, null, 0, true, null);
        }
        // Set even when the popup is null; confirmPickPoint then returns at its popup check.
        pickPointSelected = true;
    }

    final void confirmPickPoint() {
        LogUtil.e("RouteGuide", "BNPoiSearcherObserver");
        // Nothing is confirmed unless the popup is showing; the point applied is whatever the
        // popup holds.
        if (pickPopup == null || !pickPopup.isShowing()) {
            return;
        }
        // The popup is hidden before its point is read, so for a type other than 1 or 2 it is
        // hidden and no point is applied.
        pickPopup.hide();
        GeoPoint geoPoint = pickPopup.getGeoPoint();
        switch (RGCacheStatus.sPickPointType) {
            case 1:
                RGPointController.getInstance().addViaPoint(geoPoint);
                LogUtil.e("RouteGuide", "PICK_VIA_POINT");
                break;

            case 2:
                RGPointController.getInstance().setEndPoint(geoPoint);
                LogUtil.e("RouteGuide", "PICK_END_POINT ");
                break;

            default:
                break;
        }
    }

    final void confirmPickPointIfSelected() {
        if (pickPointSelected) {
            confirmPickPoint();
        }
    }

    public void exitPickPoint() {
        // Runs the state machine with the back-button event before clearing pick state and
        // restoring the view state; the popup is hidden last, and only if it is showing.
        RouteGuideFSM.getInstance().run("[返回]按钮点击");
        RGEventController.getInstance().clearPickPointState();
        RGEventController.getInstance().restoreViewState();

        if (pickPopup != null && pickPopup.isShowing()) {
            pickPopup.hide();
        }
    }
}
