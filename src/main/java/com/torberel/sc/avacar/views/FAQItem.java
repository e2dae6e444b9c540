/*
 * Question-and-answer row that folds its answer open and shut: a click anywhere on the inflated
 * layout toggles the question CheckBox, and the checked state decides whether the answer text and
 * divider line are shown and whether the arrow is enabled. canFold is the shared switch read by
 * initView, setCanFold and onClick; with it off the answer stays visible and the arrow is hidden,
 * while the CheckBox still toggles. Text and colours are set from outside after construction.
 */
package com.torberel.sc.avacar.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberel.sc.avacar.R;

public class FAQItem extends RelativeLayout implements View.OnClickListener {

	private CheckBox questionBox;
	private TextView answerView;
	private View lineView;
	private TextView arrowView;

	/**
	 * Still true when initView runs from the constructor, so each item starts collapsed until
	 * setCanFold(false) is called.
	 */
	private boolean canFold = true;

	public FAQItem(Context $context, AttributeSet $attrs, int $defStyle) {
		super($context, $attrs, $defStyle);
		initView($context);
	}

	public FAQItem(Context $context) {
		this($context, null);
	}

	public FAQItem(Context $context, AttributeSet $attrs) {
		this($context, $attrs, 0);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.faq_item_view, null);
		addView(view, new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		questionBox = (CheckBox) view.findViewById(R.id.question);
		// The box itself ignores touches so clicks reach the row's listener, which does the
		// toggling.
		questionBox.setClickable(false);
		answerView = (TextView) view.findViewById(R.id.ans);
		lineView = view.findViewById(R.id.line);
		arrowView = (TextView) view.findViewById(R.id.arrow);

		view.setOnClickListener(this);

		if(canFold) {
			questionBox.setChecked(false);
			arrowView.setEnabled(false);
			answerView.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
			arrowView.setVisibility(View.VISIBLE);
		}
		else {
			questionBox.setChecked(true);
			arrowView.setEnabled(true);
			answerView.setVisibility(View.VISIBLE);
			lineView.setVisibility(View.VISIBLE);
			arrowView.setVisibility(View.GONE);
		}
	}

    public void setTitle(String title) {
    		questionBox.setText(title);
	}

    public void setTitleColor(int color) {
		try {
			questionBox.setTextColor(color);
		} catch (Exception $e) {
			$e.printStackTrace();
		}
	}

    public void setMsg(String msg) {
		answerView.setText(msg);
	}

    public void setMsgColor(int color) {
		try{
			answerView.setTextColor(color);
		} catch (Exception $e) {
			$e.printStackTrace();
		}
	}

    public void setCanFold(boolean canFold) {
    		this.canFold = canFold;
    		if(canFold) {
    			arrowView.setVisibility(View.VISIBLE);

    			// Re-enabling folding keeps whatever open or closed state the checkbox already
    			// has.
    			if(questionBox.isChecked()) {
    				answerView.setVisibility(View.VISIBLE);
    				lineView.setVisibility(View.VISIBLE);
    			}
    			else {
    				answerView.setVisibility(View.GONE);
    				lineView.setVisibility(View.GONE);
    			}
    		}
    		else {
    			arrowView.setVisibility(View.GONE);
    			answerView.setVisibility(View.VISIBLE);
    			lineView.setVisibility(View.VISIBLE);
    		}
	}

	@Override
	public void onClick(View v) {
    		// Example: a collapsed item is unchecked, so a click checks it, shows answer and line,
    		// and enables the arrow.
    		boolean checked = !questionBox.isChecked();
    		questionBox.setChecked(checked);
    		if(canFold) {
    			if(checked) {
    				answerView.setVisibility(View.VISIBLE);
    				lineView.setVisibility(View.VISIBLE);
    				arrowView.setEnabled(true);
    			}
    			else {
    				answerView.setVisibility(View.GONE);
    				lineView.setVisibility(View.GONE);
    				arrowView.setEnabled(false);
    			}
    		}
    		else {
    			// Without folding the answer stays shown whichever way the box flips.
    			answerView.setVisibility(View.VISIBLE);
    			lineView.setVisibility(View.VISIBLE);
    		}
	}
}
