/*
 * Shows a list of Question entries, each with the question text, a timestamp, and either the
 * answer or a waiting note. getView reuses the holder stored in the row tag and rebinds its three
 * text views from the Question at that position; there is no click handling.
 */
package com.share.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.share.R;
import com.share.bean.Question;
import com.share.util.Util;

import java.util.ArrayList;

public class QuestionListAdapter extends BaseAdapter
{

	private Context mContext;
	private ArrayList<Question> mQuestions;
	
	public QuestionListAdapter(Context context,ArrayList<Question> questions)
	{
		mQuestions = questions;
		mContext = context;
		
	}
	@Override
	public int getCount() {
		return mQuestions.size();
	}

	@Override
	public Object getItem(int position) {
		return mQuestions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids follow list order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_question_list_item, null);
			Item t = new Item();
			t.tv_question = (TextView)convertView.findViewById(R.id.lqli_tv_question);
			t.tv_answer = (TextView)convertView.findViewById(R.id.lqli_tv_answer);
			t.tv_time = (TextView)convertView.findViewById(R.id.lqli_tv_time);
			convertView.setTag(t);
		}
		Item it = (Item) convertView.getTag();
		Question question = mQuestions.get(position);
		it.question = question;
		
		// Only the question prefix is colored with a font tag, but the question text is joined
		// into the same HTML string, so any markup inside it is parsed too.
		String str = "<font color='#EC5E4A'>问:</font>" + question.getS_question(); 
		it.tv_question.setText(Html.fromHtml(str));
		it.tv_time.setText(question.getCtime());
		// An answer that Util.isEmpty treats as empty shows the waiting note instead of an answer
		// prefix with nothing after it.
		if(Util.isEmpty(question.getS_answer()))
		{
			it.tv_answer.setText("等待回复中");
		}
		else
		{
			it.tv_answer.setText("答:" + question.getS_answer());
		}
		return convertView;
	}

	public class Item{
		public Question question;
		public TextView tv_question;
		public TextView tv_answer;
		public TextView tv_time;
	}
}
