/*
 * Shows the logged-in user's participated shares as a list, loaded in pages of pnum items through
 * NetUtil.getParTake. onEnd appends each page and advances page. onScrollStateChanged asks for the
 * next page when the list stops on its last row, as long as hasMore is true and loading is false.
 * After the first page, and whenever scrolling stops, loadImg fetches missing icons for the
 * visible rows on a worker thread and posts to mHandler so the adapter redraws on the main thread.
 * onClick handles the title bar, the adapter's row buttons and dialog buttons, reading the row
 * Item, a Content or an EditText from the clicked view's tag.
 */
package com.share.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.share.R;
import com.share.adapter.MyParTakeAdapter;
import com.share.bean.Content;
import com.share.bean.HttpObject;
import com.share.bean.User;
import com.share.util.DialogUtil;
import com.share.util.NetUtil;
import com.share.util.StatusBarUtil;
import com.share.util.ToastUtil;
import com.share.util.Util;
import com.util.MBaseActivity;
import com.util.MBitmapCacheManager;
import com.util.MObjectNetWorkUtil;
import com.util.MThreadManager;
import com.util.MUtil;

import java.util.ArrayList;

public class ParTakeActivity extends MBaseActivity implements MObjectNetWorkUtil.OnDataLoadEndListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener {
	@Iview(R.id.lmp_img_back)
	private ImageView img_back;
	@Iview(R.id.lmp_img_lxkf)
	private ImageView img_lxkf;
	@Iview(R.id.lmp_lv_content)
	private ListView lv_content;
	@Iview(R.id.lmp_tv_title)
	private TextView tv_title;
	@Iview(R.id.lmp_tv_content)
	private TextView tv_content;

	private MyParTakeAdapter mAdapter;
	private User mUser;

	/**
	 * Index of the next page to request; it only advances after a successful non-empty page, so a
	 * failed request asks for the same page again on the next scroll to the bottom.
	 */
	int page = 0;
	/**
	 * Page size; a page with fewer items than this is treated as the last one.
	 */
	int pnum = 10;
	private TextView tv_bottom_loading;
	private ArrayList<Content> mContents = new ArrayList<>();
	/**
	 * Cleared once a page returns fewer than pnum items, which stops further scroll-triggered
	 * requests.
	 */
	private boolean hasMore = true;
	/**
	 * Set when a request is sent and cleared in onEnd, so scrolling never starts a second page
	 * request while one is pending.
	 */
	private boolean loading = false;
	/**
	 * A message with what -1 reruns loadImg; any other message only redraws the adapter. onEnd
	 * posts -1 300 ms after the first page so the list has laid out rows before loadImg walks its
	 * children.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				loadImg();
				return;
			}
			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_publish);
		StatusBarUtil.setStatusBarMode(this, true, R.color.colorWhite);
		tv_title.setText("我参与的共享");
		ShareApplication application = (ShareApplication) getApplication();
		mUser = application.getLoginUser();
		lv_content.setOnItemClickListener(this);
		lv_content.setOnScrollListener(this);
		img_back.setOnClickListener(this);
		img_lxkf.setOnClickListener(this);
		img_lxkf.setVisibility(View.VISIBLE);
		mAdapter = new MyParTakeAdapter(this, mContents);
		mAdapter.setOnClickListener(this);
		lv_content.setAdapter(mAdapter);
		// The footer is added as non-selectable, so taps on it never reach onItemClick; its text
		// later reports the end of data or errors for pages after the first.
		addFooterView();

		// Requests page 0; loading is set right after so a scroll cannot fire a duplicate request.
		NetUtil.getI(ParTakeActivity.this)
				.getParTake(new TypeToken<HttpObject<ArrayList<Content>>>(){}.getType(), page, pnum, mUser.getToken(), this);
		loading = true;
	}

	private void addFooterView() {
		View view = LayoutInflater.from(this).inflate(R.layout.layout_footer_loading, null);
		lv_content.addFooterView(view, null, false);
		tv_bottom_loading = (TextView) view.findViewById(R.id.lfl_tv_loading);
	}

	/**
	 * Branches on page: a first-page result uses the centered tv_content for empty and error text
	 * and reveals the list, while later pages report through the footer. Example with pnum 10: a
	 * first page of 10 keeps hasMore true and sets page to 1; a next page of 4 sets hasMore false,
	 * shows the end text and sets page to 2.
	 */
	@Override
	public void onEnd(Object object) {
		loading = false;
		if (page == 0) {
			if (object == null)
				tv_content.setText("获取数据异常,请重试");
			else {
				HttpObject obj = (HttpObject) object;
				// A state of 1 is the only case treated as success; otherwise the server's tip
				// text is shown.
				if (obj.getmState() == 1) {
					ArrayList<Content> contents = (ArrayList<Content>) obj.getmObj();
					if (contents.size() == 0) {
						hasMore = false;
						tv_content.setText("您还没有参与共享");
					} else {
						if (contents.size() < pnum) {
							hasMore = false;
							tv_bottom_loading.setText("^_^  没有更多了  ^_^");
						}
						mContents.addAll(contents);
						mAdapter.notifyDataSetChanged();
						lv_content.setVisibility(View.VISIBLE);
						tv_content.setVisibility(View.GONE);
						mHandler.sendEmptyMessageDelayed(-1, 300);
						page++;
					}
				} else {
					tv_content.setText(obj.getmTip());
				}
			}
		} else {
			if (object == null)
				tv_bottom_loading.setText("数据加载失败");
			else {
				HttpObject obj = (HttpObject) object;
				if (obj.getmState() == 1) {
					ArrayList<Content> contents = (ArrayList<Content>) obj.getmObj();
					if (contents.size() < pnum) {
						hasMore = false;
						tv_bottom_loading.setText("^_^  没有更多了  ^_^");
					} if (contents.size() != 0) {
						mContents.addAll(contents);
						mAdapter.notifyDataSetChanged();
						page++;
					}
				} else {
					tv_bottom_loading.setText(obj.getmTip());
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Relies on the adapter storing a MyParTakeAdapter.Item as each row view's tag.
		MyParTakeAdapter.Item item = (MyParTakeAdapter.Item) view.getTag();
		Intent intent = new Intent(this, DetailActivity.class);
		intent.putExtra("DATA", item.mContent);
		startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		// Work is done only when scrolling comes to rest, not during flings.
		if (scrollState == SCROLL_STATE_IDLE) {
			loadImg();
			// getCount includes the footer, so this holds when the footer row is on screen.
			if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
				if (hasMore && !loading) {

					NetUtil.getI(ParTakeActivity.this)
							.getParTake(new TypeToken<HttpObject<ArrayList<Content>>>(){}.getType(), page, pnum, mUser.getToken(), this);
					loading = true;
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	public void loadImg() {

		// Runs off the main thread because downBitmapNoThreadAndSave downloads synchronously;
		// views not tagged with an Item, such as the footer, are skipped.
		MThreadManager.getInstant().run(new Runnable() {
			@Override
			public void run() {
				MBitmapCacheManager manager = MBitmapCacheManager.getIntant(ParTakeActivity.this);
				for (int i = 0; i < lv_content.getChildCount(); i++) {
					View view = lv_content.getChildAt(i);
					if (view == null) continue;
					Object obj = view.getTag();
					if (obj == null || !(obj instanceof MyParTakeAdapter.Item)) continue;
					MyParTakeAdapter.Item item = (MyParTakeAdapter.Item) obj;
					Content content = item.mContent;
					Bitmap icon = manager.getBitmap(content.iconKey);
					// Downloads again when the cache has no bitmap for the key or it was recycled,
					// and stores the returned key on the Content for the next lookup.
					if (icon == null || icon.isRecycled()) {
						content.iconKey = manager.downBitmapNoThreadAndSave(content.getmTerrace().getIcon(), -1, -1);
					}
					// 刷新图片显示
					if (mHandler != null) mHandler.obtainMessage(1).sendToTarget();
				}
			}
		});

	}

	/**
	 * Used after a deletion: when the last item is removed the list is hidden and the empty
	 * message is shown instead.
	 */
	private void notifyDataSetChanged() {
		if (mAdapter != null) {
			if (mContents.size() == 0) {
				lv_content.setVisibility(View.GONE);
				tv_content.setVisibility(View.VISIBLE);
				tv_content.setText("您还没有参与共享");
			} else
				mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		// Ids come from the title bar (lmp_), the adapter's row views (lpai_) and dialog views
		// (dbp_, dcc_), so the adapter and DialogUtil must register this activity as their click
		// listener.
		switch (view.getId()) {
			case R.id.lmp_img_back:
				onBackPressed();
				break;
			case R.id.lmp_img_lxkf:
				ShareApplication app = (ShareApplication) getApplication();
				// Falls back to a fixed value when no user is logged in.
				Util.joinQQ(this, (app.getLoginUser() == null ? "123456789" : app.getLoginUser().getQq()));
				break;
			case R.id.lpai_tv_reason:
				if (mUser != null)
					send(((MyParTakeAdapter.Item) view.getTag()).mContent);
				break;
			// The row is removed from mContents, and the user's Ccount is decremented, only when
			// the server answers with state 1.
			case R.id.lpai_img_del://删除
				final MyParTakeAdapter.Item ditem = (MyParTakeAdapter.Item) view.getTag();
				NetUtil.getI(this).delPartake(
						HttpObject.class,
						mUser.getToken(),
						ditem.mContent.getSpid(),
						new MObjectNetWorkUtil.OnDataLoadEndListener() {
							@Override
							public void onEnd(Object object) {
								if (object == null)
									ToastUtil.getI(ParTakeActivity.this).show(ToastUtil.ERR, "删除失败");
								else {
									HttpObject obj = (HttpObject) object;
									if (obj.getmState() == 1) {
										ToastUtil.getI(ParTakeActivity.this).show(ToastUtil.SUCC, "删除成功");
										mContents.remove(ditem.mContent);
										mUser.setCcount(mUser.getCcount() - 1);
										notifyDataSetChanged();
									} else
										ToastUtil.getI(ParTakeActivity.this).show(ToastUtil.ERR, obj.getmTip());
								}
							}
						});
				break;
			case R.id.lpai_btn_resend://重新发送验证码
				if (mUser != null) {
					Content acontent = ((MyParTakeAdapter.Item) view.getTag()).mContent;
					// The confirmation dialog is shown only when getState and getMstate are not
					// both 1.
					if (acontent.getState() == 1 && acontent.getMstate() == 1){
					}else
						send(acontent);
				}
				break;
			case R.id.lpai_btn_login_method:// 如何登录
				String[] contents = null;
				Content tcontent = ((MyParTakeAdapter.Item)view.getTag()).mContent;
				// Login steps are shown only when both states are 1; a terrace with getImsg 1 gets
				// seven steps covering the SMS code flow, any other gets two.
				if(tcontent.getState() == 1 && tcontent.getMstate() == 1) {
					if (tcontent.getmTerrace().getImsg() == 1) {
						contents = new String[]{
								"请打开<font color='#EC5E4A'>" + tcontent.getmTerrace().getName() + "</font>平台登陆页面。",
								"请输入用户名:<font color='#EC5E4A'>" + tcontent.getAccount() + "</font>"
										+ ",密码:<font color='#EC5E4A'>" + tcontent.getPass() + "</font>。"
										+ "然后点击登陆。",
								"如果显示需要短信登陆验证码时，输入手机号<font color='#EC5E4A'>" + tcontent.getAccount() + "</font>点击发送短信验证码。",
								"回到我参与的共享页面点击<font color='#EC5E4A'>"+tcontent.getmTerrace().getName()+"平台("+tcontent.getAccount()+")</font>该条共享下面的<font color='#EC5E4A'>获取登陆验证码按钮</font>。",
								"等待共享人提供收到的短信登陆验证码。共享人提供之后我们将会以短信的形势通知您到我参与的共享里查看。",
								"如果长时间未收到共享人提供的短信验证码时，可进行再次提醒(单个共享最多提醒3次)。",
								"如果验证码超时可重复前几步操作。"
						};
					} else {
						contents = new String[]{
								"请打开<font color='#EC5E4A'>" + tcontent.getmTerrace().getName() + "</font>平台登陆页面。",
								"请输入用户名:<font color='#EC5E4A'>" + tcontent.getAccount() + "</font>"
										+ ",密码:<font color='#EC5E4A'>" + tcontent.getPass() + "</font>。"
										+ "然后点击登陆。",
						};
					}
					Intent intent = new Intent(this, ExplainActivity.class);
					intent.putExtra("TITLE", "登陆方法");
					intent.putExtra("CONTENT", contents);
					startActivity(intent);
				}
				break;
			case R.id.dbp_img_close:
			case R.id.dcc_img_close:
				DialogUtil.getI(this).dismiss();
				break;
			case R.id.dbp_btn_sure://绑定手机号
				// The bind-phone dialog hands over its EditText as the button's tag. An empty
				// entry turns the hint into an error, an invalid number shows a toast, and only a
				// valid one is sent.
				EditText et_conent = (EditText) view.getTag();
				final String bind_phone = et_conent.getText().toString();
				if (Util.isEmpty(bind_phone)) {
					et_conent.setHint("不能为空");
					et_conent.setHintTextColor(getResources().getColor(R.color.colorButton));
				} else if (!MUtil.isMobileNO(bind_phone)) {
					ToastUtil.getI(this).show(ToastUtil.ERR, "手机号不合法");
				}else{
					NetUtil.getI(ParTakeActivity.this)
							.upateBindPhone(
									HttpObject.class,
									mUser.getToken(), bind_phone,
									new MObjectNetWorkUtil.OnDataLoadEndListener() {
										@Override
										public void onEnd(Object object) {
											if (object == null)
												ToastUtil.getI(ParTakeActivity.this).show(ToastUtil.ERR, "绑定失败");
											else {
												HttpObject obj = (HttpObject) object;
												if (obj.getmState() == 1) {
													ToastUtil.getI(ParTakeActivity.this).show(ToastUtil.SUCC, "绑定成功");
													DialogUtil.getI(ParTakeActivity.this).dismiss();
													// On success the phone is stored on the shared user
													// object, and result code 1 is set so the calling
													// screen can react.
													mUser.setBphone(bind_phone);
													ParTakeActivity.this.setResult(1);
												} else
													ToastUtil.getI(ParTakeActivity.this).show(ToastUtil.ERR, obj.getmTip());
											}
										}
									});
				}
				break;
			case R.id.dcc_btn_sure:// 再次通知
				// The dialog is closed before the request; the Content to notify comes from the
				// button's tag.
				DialogUtil.getI(this).dismiss();
				final Content mContent = (Content) view.getTag();
				NetUtil.getI(this).getLoginCode(
						HttpObject.class,
						mUser.getToken(),
						mContent.getSpid(),
						new MObjectNetWorkUtil.OnDataLoadEndListener() {
							@Override
							public void onEnd(Object object) {
								if (object == null)
									ToastUtil.getI(ParTakeActivity.this).show(ToastUtil.ERR, "请求验证码失败");
								else {
									HttpObject obj = (HttpObject) object;
									if (obj.getmState() == 1) {
										ToastUtil.getI(ParTakeActivity.this).show(ToastUtil.SUCC, "已通知共享人");
										// Setting Mstate to 0 and redrawing updates that row's
										// buttons at once; state -2 instead opens the bind-phone
										// dialog with an explanatory note.
										mContent.setMstate(0);
										mAdapter.notifyDataSetChanged();
									}else if(obj.getmState() == -2){
										String info = "备注 : 为了能够及时收到共享人提供的信息,请您提供您的手机号，共享人提供验证码后，我们会第一时间通过短信通知您。";
										DialogUtil.getI(ParTakeActivity.this).showBindPhone(ParTakeActivity.this, info);
									}else{
										ToastUtil.getI(ParTakeActivity.this).show(ToastUtil.ERR, obj.getmTip());
									}
								}
							}
						}
				);
				break;
		}
	}

	// 请求验证码
	private void send(Content mContent) {
		// Builds the confirmation text from the terrace name and account, then passes the Content
		// to showCodeConfirm so its confirm button can carry it back to the dcc_btn_sure case.
		String text =
				"\t\t\t\t"+"在向共享人请求短信登陆验证码时，请您确认已经打开了" + mContent.mTerrace.getName() + ",并且输入了参与共享的手机号(" + mContent.getAccount() + ")"
				+ ",点击了发送短信验证码按钮，将登陆短信发送到了共享人手机上。如果您确认以上操作，请点击已发送,我们会立即通知共享人提供短信登陆验证码。"
				+ "如果您不会操作可点击右上角的联系客服。";
		DialogUtil.getI(ParTakeActivity.this).showCodeConfirm(ParTakeActivity.this, text, mContent);
	}
}
