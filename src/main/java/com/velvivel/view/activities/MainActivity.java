package com.velvivel.view.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvivel.R;
import com.velvivel.controller.PreferenceHelper;
import com.velvivel.controller.WorkAPIHelper;
import com.velvivel.model.AdvertListWorker;
import com.velvivel.model.Money8ListWorker;
import com.velvivel.model.entry.AdvertEntity;
import com.velvivel.request.Money8ListRequest;
import com.velvivel.utils.ProgressDialogHelper;
import com.velvivel.view.adapters.AdvertAdapter;

import java.util.ArrayList;

/**
 * The advert list: asks the web service for this device's adverts and opens the one tapped,
 * which then becomes the current advert.
 */
public class MainActivity extends ParentsActivity implements AdapterView.OnItemClickListener {

	private ListView listView;

	AdvertAdapter adapter;
	ArrayList<AdvertEntity> array;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		checkUpdateVersion(this, false);
		setTitleText(this, "广告列表");
		initLeftMenu(this);

		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);

		requestAdverts();
	}

	/**
	 * Asks for the adverts; the request is a GET, so the device id goes in the query string.
	 */
	private void requestAdverts() {
		String docurl = "http://service.example/WebService/GetAdverts?deviceID="
				+ Uri.encode(PreferenceHelper.getInstance().getDeviceID());

		if (WorkAPIHelper.requestAdvertList(docurl, null, null, this)) {
			ProgressDialogHelper.show(this);
			proHeader.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onListCompleted(Money8ListWorker worker, Money8ListRequest request) {
		ProgressDialogHelper.dismiss();
		proHeader.setVisibility(View.GONE);

		if (worker != null && request != null && worker instanceof AdvertListWorker) {
			array = (ArrayList<AdvertEntity>) request.getResult();
			adapter = new AdvertAdapter(this, R.layout.listview, array);
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onListFailed(Money8ListWorker worker) {
		ProgressDialogHelper.dismiss();
		proHeader.setVisibility(View.GONE);
	}

	/**
	 * Makes the tapped advert the current one and opens it: type 2 in the web screen, the others
	 * in the advert screen.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AdvertEntity entity = adapter.getItem(position);
		PreferenceHelper pref = PreferenceHelper.getInstance();
		pref.setCurrentAdvertID(entity.getId());
		pref.setCurrentType(entity.getType());
		pref.setCurrentPrice(String.valueOf(entity.getUnitePrice()));
		pref.setCurrentTitle(entity.getTitle());
		pref.setCurrentLinkUrl(entity.getLinkUrl());
		pref.setCurrentImageName(entity.getImage());
		pref.setCurrentShareImage(entity.getShareImage());
		pref.setCurrentShareMsg(entity.getShareMsg());

		Intent intent;
		if (entity.getType() == 2) {
			intent = new Intent(this, AdvertWebActivity.class);
			intent.putExtra("linkurl", entity.getLinkUrl());
			intent.putExtra("title", entity.getTitle());
		} else {
			intent = new Intent(this, AdvertViewActivity.class);
			intent.putExtra("title", entity.getTitle());
			intent.putExtra("type", String.valueOf(entity.getType()));
			intent.putExtra("image", entity.getImage());
			intent.putExtra("linkurl", entity.getLinkUrl());
			intent.putExtra("shareimage", entity.getShareImage());
			intent.putExtra("sharemsg", entity.getShareMsg());
		}
		startActivity(intent);
	}

	/**
	 * Shows the popup message waiting in the list (ParentsActivity.message), if any.
	 */
	public void showPopupOfPopupList() {
		if (message != null) {
			new AlertDialog.Builder(this).setMessage(message).setPositiveButton("确定", null).show();
			message = null;
		}
	}
}
