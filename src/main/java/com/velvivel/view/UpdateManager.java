package com.velvivel.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.velvivel.controller.PreferenceHelper;
import com.velvivel.controller.WorkAPIHelper;
import com.velvivel.listener.IMoney8ListListener;
import com.velvivel.model.Money8ListWorker;
import com.velvivel.model.ResultWorker;
import com.velvivel.model.entry.ResultEntity;
import com.velvivel.request.Money8ListRequest;
import com.velvivel.utils.Version;

/**
 * Checks the web service for a newer version of the app. GetVersion's result is
 * "<version name>,<download address>"; both are kept, a newer version is offered in a dialog whose
 * yes opens the address, and otherwise a toast says the version is the latest when isShowToast is set.
 */
public class UpdateManager implements IMoney8ListListener {

	private Activity activity;
	private boolean isShowToast;

	public UpdateManager(Activity activity, boolean isShowToast) {
		this.activity = activity;
		this.isShowToast = isShowToast;
	}

	public void checkUpdate() {
		WorkAPIHelper.requestInitDisplay("http://service.example/WebService/GetVersion", null, null, this);
	}

	@Override
	public void onListCompleted(Money8ListWorker worker, Money8ListRequest request) {
		if (!(worker instanceof ResultWorker) || request == null)
			return;
		String[] result = ((ResultEntity) request.getResult()).getResult().split(",", 2);
		String link = result.length > 1 ? result[1] : "";
		Version.setUpdateVersion(result[0]);
		Version.setLinkUrl(link);
		PreferenceHelper.getInstance().setUpdateVersion(result[0]);
		PreferenceHelper.getInstance().setAppUpdateLink(link);

		if (isNewer(result[0], Version.getCurrentVersion(activity))) {
			new AlertDialog.Builder(activity)
					.setTitle("版本更新")
					.setMessage("发现新版本 " + result[0] + "，是否更新？")
					.setPositiveButton("更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Version.getLinkUrl())));
						}
					})
					.setNegativeButton("取消", null)
					.show();
		} else if (isShowToast) {
			Toast.makeText(activity, "已是最新版本。", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onListFailed(Money8ListWorker worker) {
	}

	/**
	 * Compares dotted version names number by number ("1.10" is newer than "1.9").
	 */
	private static boolean isNewer(String latest, String current) {
		String[] l = latest.trim().split("\\.");
		String[] c = current.trim().split("\\.");
		for (int i = 0; i < Math.max(l.length, c.length); i++) {
			int a = i < l.length ? parse(l[i]) : 0;
			int b = i < c.length ? parse(c[i]) : 0;
			if (a != b)
				return a > b;
		}
		return false;
	}

	private static int parse(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
