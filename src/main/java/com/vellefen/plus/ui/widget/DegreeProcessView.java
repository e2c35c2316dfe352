/*
 * A LinearLayout holding a range bar, back and OK buttons and a description label, whose child
 * references are filled in once XML inflation finishes. Callers get it through newInstance, then
 * wire listeners and text through the setters. Each setter forwards to one of those children, so
 * all of them need inflation to have completed.
 */
package com.vellefen.plus.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.vellefen.plus.R;
import com.vellefen.plus.ui.activity.filter.vender.RangeBar;

public class DegreeProcessView extends LinearLayout {

    private Context mContext;

    @InjectView(R.id.degree_back)
    ImageView btnBack;

    @InjectView(R.id.ok)
    ImageView btnOk;

    @InjectView(R.id.filter_description)
    TextView filterInfo;

    @InjectView(R.id.range_bar)
    RangeBar rangeBar;

    public static DegreeProcessView newInstance(Context context) {
        // The inflated layout's root must be this class or the cast throws. With a null parent,
        // the root's own layout attributes get no container to produce layout params from.
        return (DegreeProcessView) LayoutInflater.from(context).inflate(R.layout.view_degree_process, null);
    }

    public void setFilterInfo(String desc) {
        filterInfo.setText(desc);
    }

    public DegreeProcessView(Context context) {
        super(context);
    }

    public DegreeProcessView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DegreeProcessView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(RangeBar.OnRangeBarChangeListener rangeBarChangeListener) {
        rangeBar.setOnRangeBarChangeListener(rangeBarChangeListener);
    }

    public void setBackListener(View.OnClickListener clickListener) {
        btnBack.setOnClickListener(clickListener);
    }

    public void setOkListener(View.OnClickListener clickListener) {
        btnOk.setOnClickListener(clickListener);
    }

    public void setTitle(String title) {
        filterInfo.setText(title);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Injection happens here because the children exist only after inflation; a view built by
        // a constructor alone never gets its fields set.
        ButterKnife.inject(this);
    }

    public void setRangeBarIndex(int index) {
        rangeBar.setIndex(index);
    }
}
