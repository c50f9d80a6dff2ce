// Stand-in for the outside com.ab Android library's TitleActivity, written from this app's callers.
package com.ab.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * An activity with a blue title bar (back arrow, optional left button, centered title, optional
 * right text) above a content area. Subclasses put their layout in with addView(View).
 */
public abstract class TitleActivity extends Activity {

	protected RelativeLayout title_bar;
	protected ImageView ivLeft;
	protected Button btLeft;
	protected TextView tv_Right;

	private TextView tvTitle;
	private FrameLayout contentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		// 标题栏
		title_bar = new RelativeLayout(this);
		title_bar.setBackgroundColor(0xFF1E88E5);
		root.addView(title_bar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

		View.OnClickListener back = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};

		ivLeft = new ImageView(this);
		ivLeft.setImageDrawable(backArrow());
		ivLeft.setScaleType(ImageView.ScaleType.CENTER);
		ivLeft.setContentDescription("返回");
		ivLeft.setOnClickListener(back);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dp(48),
				ViewGroup.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		title_bar.addView(ivLeft, lp);

		btLeft = new Button(this);
		btLeft.setVisibility(View.GONE);
		btLeft.setTextColor(Color.WHITE);
		btLeft.setBackgroundColor(Color.TRANSPARENT);
		btLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		btLeft.setOnClickListener(back);
		lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		title_bar.addView(btLeft, lp);

		tvTitle = new TextView(this);
		tvTitle.setTextColor(Color.WHITE);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tvTitle.setSingleLine(true);
		tvTitle.setText(getTitle());
		lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		title_bar.addView(tvTitle, lp);

		tv_Right = new TextView(this);
		tv_Right.setVisibility(View.GONE);
		tv_Right.setTextColor(Color.WHITE);
		tv_Right.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tv_Right.setGravity(Gravity.CENTER);
		tv_Right.setPadding(dp(12), 0, dp(12), 0);
		lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		title_bar.addView(tv_Right, lp);

		// 内容区
		contentLayout = new FrameLayout(this);
		root.addView(contentLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		setContentView(root);

		findViewId();
		initView();
		initData();
		setListener();
	}

	/** Puts a screen's layout into the content area under the title bar. */
	public void addView(View view) {
		contentLayout.addView(view, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		if (tvTitle != null) {
			tvTitle.setText(title);
		}
	}

	protected abstract void findViewId();

	protected abstract void initView();

	protected abstract void initData();

	protected abstract void setListener();

	private int dp(float value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	// 白色返回箭头
	private ShapeDrawable backArrow() {
		Path path = new Path();
		path.moveTo(15, 4);
		path.lineTo(7, 12);
		path.lineTo(15, 20);
		ShapeDrawable arrow = new ShapeDrawable(new PathShape(path, 24, 24));
		Paint paint = arrow.getPaint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2.5f);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setAntiAlias(true);
		arrow.setIntrinsicWidth(dp(24));
		arrow.setIntrinsicHeight(dp(24));
		return arrow;
	}
}
