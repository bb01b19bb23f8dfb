/*
 * Shows a centred dialog with a title and one text field, used to edit either a nickname or a real
 * name. setNickName or setRealName fills in the title and the starting text after construction,
 * using the views that customPanel looked up. A tap on either button records the button and
 * dismisses the dialog, and the listener is called only in onDismissed. An empty field on the
 * right button shows a toast instead of calling onRightButtonClick.
 */
package com.lannonor.kandian.dialog;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannonor.kandian.R;

/**
 * 修改昵称/真实姓名对话框
 */
public class NicknameDialog extends BaseDialog implements View.OnClickListener {

	private TextView btn_left, btn_right, tv_title;
	private EditText editText_message;
	private OnButtonClickListener onButtonClickListener;

	/**
	 * Builds a centred, wrap-content dialog and keeps the listener that onDismissed calls later.
	 */
	public NicknameDialog(Context context, OnButtonClickListener onButtonClickListener ) {
		super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, WindowManager.LayoutParams.WRAP_CONTENT,
				 WindowManager.LayoutParams.WRAP_CONTENT, 1, false, R.color.translucent);
		this.onButtonClickListener = onButtonClickListener;
		// From Lollipop on, the status bar is made transparent and the layout may extend under it,
		// so the dialog's dimmed background also covers the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(mContext.getResources().getColor(R.color.transparent));
			View contentView = this.findViewById(R.id.root_layout);
			if (contentView != null) {
				contentView.setFitsSystemWindows(false);
			}
		}
	}

	@Override
	protected View customPanel() {
		// Looks up the title, the field and both buttons, and keeps them in fields; the setters
		// below need this to have run first.
		LinearLayout panelView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_nickname, null);
		editText_message = panelView.findViewById(R.id.modify_nickname_edit);
		tv_title = panelView.findViewById(R.id.tv_title);
		btn_left = panelView.findViewById(R.id.btn_left);
		btn_right = panelView.findViewById(R.id.btn_right);

		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		return panelView;
	}

	/**
	 * 修改昵称
	 */
	public void setNickName(String nickName){
		tv_title.setText("修改昵称");
		editText_message.setText(nickName);
		// Puts the caret after the last character, so the user can keep typing; for "abc" the
		// selection is 3.
		editText_message.setSelection(editText_message.getText().length());
	}

	/**
	 * 修改真实姓名
	 */
	public void setRealName(String realName){
		tv_title.setText("修改真实姓名");
		editText_message.setText(realName);
		editText_message.setSelection(editText_message.getText().length());
	}

	/**
	 * Holds the tapped button from onClick until onDismissed, which uses it to choose the
	 * callback.
	 */
	private View view;

	@Override
	public void onClick(View v) {
		// Stored before dismiss() so that onDismissed can still tell which button closed the
		// dialog.
		view = v;
		dismiss();
	}

	@Override
	protected void onDismissed() {
		super.onDismissed();
		// No button stored means the dialog closed some other way, and then no callback fires.
		if (view!=null){
			if (R.id.btn_left == view.getId()) {
				onButtonClickListener.onLeftButtonClick();
			}else if (R.id.btn_right == view.getId()) {
				String content = editText_message.getText().toString();
				// Only the empty string is refused; text of just spaces is still passed to
				// onRightButtonClick.
				if (!TextUtils.isEmpty(content)){
					onButtonClickListener.onRightButtonClick(content);
				}else {
					Toast.makeText(mContext,"为空保持不变", Toast.LENGTH_LONG).show();
				}
			}
		}
		// Cleared so that a later dismissal does not repeat this click.
		view = null;
	}

	/**
	 * Callbacks delivered after the dialog has closed; the right button passes the entered text,
	 * which is never empty.
	 */
	public interface OnButtonClickListener {

		void onLeftButtonClick();

		void onRightButtonClick(String message);
	}

}
