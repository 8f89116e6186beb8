package com.dratelix.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that reports the back key pressed while the keyboard is up, so the screen can take
 * the focus away instead of letting the keyboard close on its own.
 */
public class Sub_EditText extends EditText
{
	public interface IOnBackButtonListener
	{
		boolean OnEditTextBackButton();
	}

	private IOnBackButtonListener BackButtonListener;

	public Sub_EditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnBackButtonListener(IOnBackButtonListener listener)
	{
		BackButtonListener = listener;
	}

	// The keyboard sees keys before the view does; onKeyPreIme is where back arrives while it is up.
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && BackButtonListener != null)
		{
			return BackButtonListener.OnEditTextBackButton();
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
