/*
 * Shows a list of text entries from a web service, choosing the list kind from the launching
 * intent's "type" extra: 1 titles the screen as FAQ and reads a "faq" extra, 2 titles it as system
 * notices. onCreate wires the back button and then calls requestSentences, which hands the request
 * to WorkAPIHelper and shows progress only if the helper accepts it. The result comes back through
 * onListCompleted or onListFailed, and both hide that progress. On success the list is bound to a
 * SentenceAdapter together with faqType.
 */
package com.velvivel.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.velvivel.R;
import com.velvivel.controller.WorkAPIHelper;
import com.velvivel.model.Money8ListWorker;
import com.velvivel.model.SentenceListWorker;
import com.velvivel.model.entry.SentenceEntity;
import com.velvivel.request.Money8ListRequest;
import com.velvivel.utils.ProgressDialogHelper;
import com.velvivel.view.adapters.SentenceAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class SentenceActivity extends ParentsActivity implements View.OnClickListener{
	
	private ImageButton btnLeft;
	private ListView listView;
	
	SentenceAdapter adapter;
	ArrayList<SentenceEntity> array;
	
	int type;
	String faqType = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.sentence);		
		
		Intent intent = getIntent();
		// A missing extra gives 0, which matches neither branch below, so the title is left unset
		// while the request still uses type 0.
		type = intent.getIntExtra("type", 0);
		
		listView = (ListView) findViewById(R.id.list);
		
		btnLeft = (ImageButton) findViewById(R.id.btn_left);
		btnLeft.setBackgroundResource(R.drawable.btn_back_selector);
		btnLeft.setOnClickListener(this);
		
		if(type == 1)
		{
			setTitleText(this, "FAQ");
			// getStringExtra returns null when the extra is absent, so faqType may become null
			// here; for any type other than 1 it stays "".
			faqType = intent.getStringExtra("faq");
		}
		else if(type == 2){
			setTitleText(this, "系统通知");
		}
		

		requestSentences();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {	
		case R.id.btn_left:
			finish();			
			break;

		default:
			break;
		}
	}
	
	/// <summary>
	/// Will request a sentence list
	/// </summary>
	private void requestSentences() { 

		// The list kind goes straight into the query string, e.g. type 2 ends the URL with
		// "type=2".
		String docurl = "http://service.example/WebService/GetSentencesByType?type=" + type;
		
		JSONObject jobj = null;	
		
		// No JSON body is sent. The dialog and header indicator are shown only when the helper
		// reports that the request was started, so the callbacks below have something to dismiss.
		if(WorkAPIHelper.requestSentenceList(docurl, jobj, null, this))
		{
			ProgressDialogHelper.show(this);
			proHeader.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onListCompleted(Money8ListWorker worker,
			Money8ListRequest request) {
		
		ProgressDialogHelper.dismiss();
		proHeader.setVisibility(View.GONE);
		
		// Only a SentenceListWorker result is bound. Its result is cast unchecked to a list of
		// SentenceEntity, so another result type would fail at that cast.
		if (worker != null && request != null && worker instanceof SentenceListWorker) {	
			// 取得数据
			array = (ArrayList<SentenceEntity>) request.getResult();
			
			adapter = new SentenceAdapter(this, R.layout.sentence_list_item, array, faqType);
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onListFailed(Money8ListWorker worker) {
		ProgressDialogHelper.dismiss();
		proHeader.setVisibility(View.GONE);
	}
	
	
}
