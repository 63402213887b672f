/*
 * A non-cancellable update prompt whose positive button downloads an APK from url and opens the
 * package installer. Pressing the button checks for an SD card, then shows a second dialog with a
 * progress bar and a cancel button. It then starts DownLoadFile on a new thread. That thread reads
 * the content length, downloads through FileUtil, and posts byte counts (or -1 on failure) to
 * handler. The handler updates the bar and text and dismisses the dialog when done.
 * Confign.isStopDown is shared with the cancel button: progress is forwarded only while it is
 * true.
 */
package com.soldaro.ls.dzhtt.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaro.ls.dzhtt.config.Confign;
import com.soldaro.ls.dzhtt.util.FileUtil;
import com.soldaro.ls.dzhtt.util.OtherUtil;
import com.soldaro.ls.dzhtt.util.ToastUtil;
import com.soldaro.ls.wy.activity.R;
import com.soldaro.ls.wy.activity.StartActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <p>
 * 描述：弹出更新框
 */
public class UpdateView extends AlertDialog.Builder {
	private Context context;
	private ProgressBar progressBar;
	private TextView textView;
	private AlertDialog dialog_update = null;
	private String url;
	/**
	 * Content length read by the download thread and used by handler as the bar maximum and the
	 * completion threshold.
	 */
	private int length = 0;

	/**
	 * @param context
	 * @param url
	 *            更新APK的完整下载url
	 */
	public UpdateView(Context context, String url) {
		super(context);
		this.context = context;
		this.url = url;
		init();
	}

	private void init() {
		setCancelable(false);
	}

	/**
	 * The text and listener passed in are ignored; the button always reads 更新 and runs the
	 * download flow below.
	 */
	@Override
	public AlertDialog.Builder setPositiveButton(CharSequence text, android.content.DialogInterface.OnClickListener listener) {
		DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!OtherUtil.IsCanUseSdCard()) {
					ToastUtil.popupMessage(context, "你还没有sd卡，请先安装sd卡");
					return;
				}
				// Set true so sendSize forwards progress; the cancel button sets it false, which
				// stops further progress messages.
				Confign.isStopDown = true;
				View view = LayoutInflater.from(context).inflate(R.layout.progressbar, null);
				progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
				textView = (TextView) view.findViewById(R.id.textview);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				// Title shows the last path segment, e.g. a url ending in /app.apk gives
				// 正在下载app.apk.
				builder.setTitle("正在下载" + url.substring(url.lastIndexOf("/") + 1));
				builder.setView(view);
				builder.setCancelable(false);
				builder.setNegativeButton("取消下载", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Confign.isStopDown = false;
					}
				});
				dialog_update = builder.create();
				dialog_update.show();
				DownLoadFile downloadFile = new DownLoadFile(url);
				Thread thread = new Thread(downloadFile);
				thread.start();
			}
		};
		return super.setPositiveButton("更新", listener1);
	}

	private class DownLoadFile implements Runnable {
		private String url;

		public DownLoadFile(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			// 有sd卡就从网络上下载
			HttpURLConnection httpUrl = null;
			// Reset for each run; only an exact 0, including an exception before the assignment,
			// counts as a failed connection below.
			length = 0;
			try {
				URL urlS = new URL(url);
				httpUrl = (HttpURLConnection) urlS.openConnection();
				length = httpUrl.getContentLength();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (httpUrl != null) {
					httpUrl.disconnect();
				}
				if (length == 0) {
					ToastUtil.popupMessage(context, "联网失败");
					return;
				}
			}
			FileUtil download = new FileUtil();
			download.setOnDownSizeLis(new FileUtil.Send() {
				@Override
				public void sendSize(int size) {
					if (!Confign.isStopDown) {
						return;
					}
					// The byte count travels as msg.what, leaving -1 free to signal failure.
					handler.sendEmptyMessage(size);
				}
			});
			String downPath = "mdyq";
			String appName = url.substring(url.lastIndexOf("/") + 1);
			// downFile returns -1 for failure, 0 for success, and 1 for a case that is left alone.
			int result = download.downFile(url, downPath + "/", appName, context);
			switch (result) {
			case -1:
				handler.sendEmptyMessage(-1);
				break;
			case 0:
				// 跳转到安装界面
				dialog_update.dismiss();
				// Must match the folder and name given to downFile, e.g. url .../app.apk gives
				// <external storage>/mdyq/app.apk.
				String fileName = Environment.getExternalStorageDirectory() + "/" + downPath + "/" + appName;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// 执行动作
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
				((Activity) context).startActivityForResult(intent, 1);
				break;
			case 1:
				break;
			}
		}
	}

	/**
	 * Created without a Looper, so it runs on the thread that built this UpdateView; views are
	 * touched only here, not on the download thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int size = msg.what;
			if (size == -1) {
				ToastUtil.popupMessage(context, "下载失败");
				UpdateView.this.dialog_update.dismiss();
				// After a failed download, StartActivity carries on with judgeLogin(false).
				if (context instanceof StartActivity) {
					((StartActivity) context).judgeLogin(false);
				}
			} else {
				// The maximum is set only while the bar is still at 0, i.e. on the first progress
				// message.
				if (progressBar.getProgress() == 0) {
					progressBar.setMax(length);
				}
				progressBar.setProgress(size);
				// e.g. size 51200 and length 2048000 show 50KB/2000KB.
				textView.setText(size / 1024 + "KB/" + length / 1024 + "KB");
				// Closes within 10 bytes of the expected length, e.g. length 2048000 closes at
				// 2047990.
				if (size >= length - 10) {
					dialog_update.dismiss();
				}
			}
		};
	};
}
