/*
 * Shows one shared-membership listing passed in the intent extra "DATA" and lets the user join it,
 * end it, report it or share it to WeChat. onCreate builds the list header and calls load, whose
 * server reply arrives in onEnd; onEnd fills the participant slots, the adapter and the state. The
 * state lives in mState, which notifyState sets and the other methods read. onClick serves both
 * the screen's own views and the views of dialogs shown through DialogUtil; join and end requests
 * report back to WorkDataEndListener, which patches cUsers, icons and the counters in place.
 */
package com.share.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.share.R;
import com.share.adapter.DetailAdapter;
import com.share.bean.Content;
import com.share.bean.HttpObject;
import com.share.bean.User;
import com.share.util.Contacts;
import com.share.util.DialogUtil;
import com.share.util.NetUtil;
import com.share.util.StatusBarUtil;
import com.share.util.ToastUtil;
import com.share.util.Util;
import com.share.view.UserPartakeView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.util.MBaseActivity;
import com.util.MBitmapCacheManager;
import com.util.MObjectNetWorkUtil;
import com.util.MUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DetailActivity extends MBaseActivity implements MObjectNetWorkUtil.OnDataLoadEndListener, View.OnClickListener {
	@Iview(R.id.ld_tv_title)
	private TextView tv_title;
	@Iview(R.id.ld_img_back)
	private ImageView img_back;
	@Iview(R.id.ld_img_fx)
	private ImageView img_fx;
	@Iview(R.id.ld_btn_cy)
	private Button btn_cy;
	@Iview(R.id.ld_lv_content)
	private ListView lv_content;
	@Iview(R.id.ld_tv_content)
	private TextView tv_content;
	@Iview(R.id.ld_img_jb)
	private ImageView img_jb;

	/**
	 * Header views, looked up from headerView in onCreate rather than injected, because they live
	 * in the inflated list header.
	 */
	private TextView tv_auther, tv_stime, tv_etime, tv_price;
	private UserPartakeView uview;
	TextView tv_cy, tv_kong;

	View headerView = null;
	Content mContent = null;
	int mState;
	private BaseAdapter mAdapter;
	/**
	 * One entry per seat after onEnd runs: real participants first, then placeholder users with id
	 * -1 for the empty seats.
	 */
	private ArrayList<User> cUsers = new ArrayList<User>();
	ArrayList<Bitmap> icons = new ArrayList<Bitmap>();
	/**
	 * Position of the first empty seat, equal to the real participant count; a successful join
	 * replaces the placeholder at this position in both cUsers and icons.
	 */
	int index = 0;

	private String mRoomId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_detail);
		StatusBarUtil.setStatusBarMode(this, true, R.color.colorWhite);
		// Placeholder text, replaced by the failure text or the server tip in onEnd, or hidden on
		// success.
		tv_content.setText("数据正在加载中");
		mContent = (Content) getIntent().getSerializableExtra("DATA");
		tv_title.setText(mContent.mTerrace.getName());
		headerView = LayoutInflater.from(this).inflate(R.layout.layout_detail_header, null);
		TextView tv_all = (TextView) headerView.findViewById(R.id.ldh_tv_all);
		tv_cy = (TextView) headerView.findViewById(R.id.ldh_tv_cy);
		tv_kong = (TextView) headerView.findViewById(R.id.ldh_tv_kong);
		uview = (UserPartakeView) headerView.findViewById(R.id.ldh_upv_view);
		tv_auther = (TextView) headerView.findViewById(R.id.ldh_tv_auther);
		tv_stime = (TextView) headerView.findViewById(R.id.ldh_tv_stime);
		tv_etime = (TextView) headerView.findViewById(R.id.ldh_tv_etime);
		tv_price = (TextView) headerView.findViewById(R.id.ldh_tv_price);

		String count = mContent.getNum() + "";
		String msg = "共 " + count + " 个位置";
		// For a listing with 12 seats the text is "共 12 个位置", and characters 2 to 4 (the digits)
		// are colored.
		tv_all.setText(getSpan(msg, 2, count.length() + 2));

		// The button stays inert until notifyState enables it, and it only does so for states 1
		// and 11.
		btn_cy.setClickable(false);

		load();
	}

	public void update() {
		// Rewrites the joined and empty counters from mContent; with 5 seats and 2 joined, the
		// texts show 2 and 3. The prefix "已参与 " is four characters, so the span starts at 4.
		String count = mContent.getCnum() + "";
		String msg = "已参与 " + count + " 人";
		tv_cy.setText(getSpan(msg, 4, count.length() + 4));
		count = (mContent.getNum() - mContent.getCnum()) + "";
		msg = "空 " + count + " 人";
		tv_kong.setText(getSpan(msg, 2, count.length() + 2));
	}

	public void load() {
		ShareApplication application = (ShareApplication) getApplication();
		// A guest sends an empty token; the reply goes to this activity's onEnd.
		String token = application.getLoginUser() == null ? "" : application.getLoginUser().getToken();
		NetUtil.getI(this).getContentById(new TypeToken<HttpObject<Content>>() {
		}.getType(), mContent.getId(), token, this);
	}

	public void shareWeb(Context context, String appId, String webUrl, String title, String content, int type, Bitmap bmp) {
		// The shared link, title, description and thumbnail go into a web page message; type
		// chooses the target, and onClick passes either the timeline or the chat-session scene.
		if (!Contacts.wxapi.isWXAppInstalled()) {
			ToastUtil.getI(this).show(ToastUtil.ERR, "您还没有安装微信");
		} else {
			// 初始化一个WXWebpageObject对象
			WXWebpageObject localWXWebpageObject = new WXWebpageObject();
			// 设置URL
			localWXWebpageObject.webpageUrl = webUrl;
			// 用WXWebpageObject对象初始化一个WXMediaMessage对象
			WXMediaMessage localWXMediaMessage = new WXMediaMessage(localWXWebpageObject);
			// 填写标题,描述，小图
			localWXMediaMessage.title = title;
			localWXMediaMessage.description = content;
			localWXMediaMessage.setThumbImage(bmp);
			// 生成请求对象
			SendMessageToWX.Req localReq = new SendMessageToWX.Req();
			localReq.transaction = "webpage";
			localReq.message = localWXMediaMessage;
			// 分享场景
			localReq.scene = type;
			Contacts.wxapi.sendReq(localReq);
		}
	}

	/**
	 * Colors content from start to end with the button color; callers compute end as the prefix
	 * length plus the digit count.
	 */
	private SpannableStringBuilder getSpan(String content, int start, int end) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(content);
		ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorButton)), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		return ssb;
	}

	@Override
	public void setListener() {
		btn_cy.setOnClickListener(this);
		img_back.setOnClickListener(this);
		img_jb.setOnClickListener(this);
		img_fx.setOnClickListener(this);
	}

	/**
	 * Tries the bitmap cache under user.iconKey first. On a miss or a recycled bitmap it decodes
	 * the asset named by user.getIcon() and saves the new cache key on the user. If both fail it
	 * returns the default icon, so the result is never null.
	 */
	private Bitmap getIcon(MBitmapCacheManager mManager, User user) {
		Bitmap bitmap = mManager.getBitmap(user.iconKey);
		if (bitmap == null || bitmap.isRecycled()) {
			try (InputStream in = this.getResources().getAssets().open(user.getIcon())) {
				bitmap = BitmapFactory.decodeStream(in);
				user.iconKey = mManager.addLocalBitmap(bitmap);
			} catch (IOException e) {
			}
		}
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = Contacts.DEFAULT_ICON;
		}
		return bitmap;
	}

	@Override
	public void onEnd(Object object) {
		// A null object means the request failed; a non-1 state shows the server's tip instead of
		// the list.
		if (object == null) {
			tv_content.setText("数据加载失败");
			tv_content.setVisibility(View.VISIBLE);
		} else {
			HttpObject obj = (HttpObject) object;
			if (obj.getmState() == 1) {
				tv_content.setVisibility(View.GONE);
				lv_content.setVisibility(View.VISIBLE);
				Content content = (Content) obj.getmObj();
				mRoomId = content.getRoomid();
				cUsers = content.getcUsers();
				index = cUsers.size();
				mContent.setCnum(content.getCnum());
				update();
				User fbUser = content.getmUser();
				MBitmapCacheManager mManager = MBitmapCacheManager.getIntant(this);
				int size = cUsers.size();
				// Builds one icon per seat. With 5 seats and 2 participants, icons gets 2 real
				// avatars and 3 unknown icons, and cUsers gets 3 placeholder users.
				for (int i = 0; i < mContent.getNum(); i++) {
					if (i < size) {
						User user = cUsers.get(i);
						icons.add(getIcon(mManager, user));
					} else {
						icons.add(Contacts.DEFAULT_UNKONW_ICON);
						User user = new User();
						user.setId(-1);
						cUsers.add(user);
					}
				}
				spid = fbUser.getId();
				uview.setImgs(getIcon(mManager, fbUser), icons);
				// The header must be added before setAdapter.
				lv_content.addHeaderView(headerView);
				lv_content.setAdapter(mAdapter = new DetailAdapter(this, cUsers));
				// Sets the button text and clickability from the server state only after the list
				// is in place.
				notifyState(content.getState());

				tv_auther.setText("共 享 人 : " + fbUser.getPhone());
				tv_stime.setText("共享时间 : " + mContent.getCtime());
				tv_etime.setText("截至时间 : " + mContent.getEtime());
				tv_price.setText("共享价格 : " + mContent.getCoin() + "V豆/天");
			} else {
				tv_content.setText(obj.getmTip());
			}
		}
	}

	/**
	 * Stores the state both here and in mContent, then picks the button label. Only states 1
	 * (join) and 11 (end sharing) make the button clickable; every other code only changes the
	 * text.
	 */
	private void notifyState(int state) {
		mState = state;
		mContent.setState(mState);
		if (mState == -3) {
			btn_cy.setText("审核未通过");
		} else if (mState == -4) {
			btn_cy.setText("强制下架");
		} else if (mState == 0) {
			btn_cy.setText("审核中");
		} else if (mState == -2 || mState == -1) {
			btn_cy.setText("已结束");
		} else if (mState == 1) {
			btn_cy.setText("参与共享");
			btn_cy.setClickable(true);
		} else if (mState == 10) {
			btn_cy.setText("参与已满");
		} else if (mState == 11) {
			btn_cy.setText("终止共享");
			btn_cy.setClickable(true);
		} else if (mState == 12) {
			btn_cy.setText("已参与");
		} else {
			btn_cy.setText("未知状态");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1003 is the request code used when onClick opens the login screen. After a successful
		// login the result is passed upward, and the login user's state replaces mState unless it
		// is -1000.
		if (requestCode == 1003 && resultCode == 1) {
			ShareApplication application = (ShareApplication) getApplication();
			User mUser = application.getLoginUser();
			if (mUser != null) {
				setResult(1);// 传递登录结果；
				if (mUser.gettState() != -1000) {// 需要手动控制状态
					notifyState(mUser.gettState());
				}
			}
		}
	}

	/**
	 * Handles the reply to a join or end request; txCoin is the cost deducted locally after a
	 * join, and msg is the success toast text.
	 */
	public class WorkDataEndListener implements MObjectNetWorkUtil.OnDataLoadEndListener {
		private String mMsg;
		private int mTXCoin;

		public WorkDataEndListener(int txCoin, String msg) {
			mMsg = msg;
			mTXCoin = txCoin;
		}

		@Override
		public void onEnd(Object object) {
			if (object == null) {
				ToastUtil.getI(DetailActivity.this).show(ToastUtil.ERR, "出现异常,请重试");
			} else {
				HttpObject obj = (HttpObject) object;
				if (obj.getmState() == 1) {
					// Any success bumps the shared counter in Contacts before the state-specific
					// updates.
					Contacts.setCont(Contacts.getCont() + 1);
					ShareApplication application = (ShareApplication) getApplication();
					final User user = application.getLoginUser();
					// The end branch runs first and moves mState to 2, so a single reply can never
					// also enter the join branch below.
					if (mState == 11) {
						ToastUtil.getI(DetailActivity.this).show(ToastUtil.SUCC, mMsg);
						mState = 2;// 已结束
						btn_cy.setText("已结束");
					}
					if (mState == 1) {
						DialogUtil.getI(DetailActivity.this).showCySucc(DetailActivity.this);
						mState = 12;// 已参与
						btn_cy.setText("已参与");
						user.setSelf(true);
						user.setCcount(application.getLoginUser().getCcount() + 1);
						// The joining user gets an icon and a join time formatted with df, then
						// replaces the placeholder at index in both lists so the avatar strip and
						// the list show the new participant.
						Bitmap bitmap = getIcon(MBitmapCacheManager.getIntant(DetailActivity.this), user);
						user.setCtime(df.format(new Date()));
						cUsers.remove(index);
						cUsers.add(index, user);
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						icons.remove(index);
						icons.add(index, bitmap);
						uview.setImgs(icons);
						mContent.setCnum(mContent.getCnum() + 1);
						update();
						// The balance is reduced by the coin amount that came from the confirm
						// button's tag.
						user.setEcoin(user.getEcoin() - mTXCoin);
						setResult(2);// 通知列表状态改变
					}
				} else {
					ToastUtil.getI(DetailActivity.this).show(ToastUtil.ERR, obj.getmTip());
				}
			}
		}
	}

	private String getShareUrl() {
		// Builds the share link from the room id; a logged-in user adds an "s" parameter,
		// URL-encoded, or left empty if blank.
		String url = "http://share.example/share_vow/share?vcode=" + mRoomId;
		ShareApplication application = (ShareApplication) getApplication();
		User user = application.getLoginUser();
		if (user != null)
			url += ("&s=" + (Util.isEmpty(user.getS()) ? "" : URLEncoder.encode(user.getS())));
		return url;
	}

	int spid = -1;

	@Override
	public void onClick(View view) {
		// Close buttons from the share, join, end and join-success dialogs all dismiss the current
		// dialog.
		if (view.getId() == R.id.df_img_close || view.getId() == R.id.dc_img_close || view.getId() == R.id.dz_img_close || view.getId() == R.id.dcs_img_close) {// 提示对话框
			DialogUtil.getI(this).dismiss();
		} else if (view.getId() == R.id.df_ll_pyq) {// 朋友圈
			String title = "我共享了我的" + mContent.getmTerrace().getName() + "会员,邀请码:" + mRoomId;
			String content = "我共享了我的" + mContent.getmTerrace().getName() + "会员啦，来和我共用吧。在首页搜索栏里填写我的邀请码就可以找到我的共享噢。";
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			shareWeb(this, "YOUR_WX_APP_ID", getShareUrl(), title, content, SendMessageToWX.Req.WXSceneTimeline, bitmap);
			DialogUtil.getI(this).dismiss();
		} else if (view.getId() == R.id.df_ll_wx) {// 微信
			String title = "我共享了我的" + mContent.getmTerrace().getName() + "会员,邀请码:" + mRoomId;
			String content = "我共享了我的" + mContent.getmTerrace().getName() + "会员啦，来和我共用吧。在首页搜索栏里填写我的邀请码就可以找到我的共享噢。";
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			shareWeb(this, "YOUR_WX_APP_ID", getShareUrl(), title, content, SendMessageToWX.Req.WXSceneSession, bitmap);
			DialogUtil.getI(this).dismiss();
		} else if (view.getId() == R.id.ld_img_fx) {// 分享
			DialogUtil.getI(this).showFx(this);
		} else if (view.getId() == R.id.ld_img_back) {// 返回
			onBackPressed();
		} else {

			// Any other view requires a login; a guest is sent to the login screen with the
			// listing id, and the reply is handled in onActivityResult.
			ShareApplication application = (ShareApplication) getApplication();
			final User mUser = application.getLoginUser();
			if (mUser == null) {// 需要登录
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("CID", mContent.getId());
				startActivityForResult(intent, 1003);
			} else {
				if (view.getId() == R.id.dcs_btn_sure) {// 参与成功对话框
					DialogUtil.getI(this).dismiss();
					startActivity(new Intent(this, ParTakeActivity.class));
				} else if (view.getId() == R.id.dz_btn_sure) {// 终止共享
					DialogUtil.getI(this).dismiss();
					NetUtil.getI(this).zzgx(HttpObject.class, mContent.getId() + "", mUser.getToken(), new WorkDataEndListener(0, "终止共享成功"));
				} else if (view.getId() == R.id.dc_btn_sure) {// 参与共享
					DialogUtil.getI(this).dismiss();
					// The join dialog's confirm button carries the coin amount as its tag, which
					// is parsed here and later deducted in WorkDataEndListener.
					int txcoin = Integer.parseInt(view.getTag().toString());
					NetUtil.getI(this).cygx(HttpObject.class, mContent.getId() + "", mUser.getToken(), new WorkDataEndListener(txcoin, "参与共享成功"));
				} else if (view.getId() == R.id.ld_img_jb) {// 举报
					// Clears the selected reason marker before the report dialog may open again.
					img_b = null;
					String msg;
					if (mState == 1) {
						msg = "必须参与的人才能举报";
					} else if (mState == -3) {
						msg = "该共享审核未通过";
					} else if (mState == -4) {
						msg = "该共享已被强制下架";
					} else if (mState == 0) {
						msg = "该共享处于审核中";
					} else if (mState == -2 || mState == -1) {
						msg = "该共享已结束";
					} else if (mState == 11) {
						msg = "不能举报自己";
					} else if (mState == 12 || mState == 10) {
						// Only states 10 and 12 open the report dialog; every other state just
						// shows an explanatory toast.
						DialogUtil.getI(this).showJB(mJBListener, focusChangeListener);
						return;
					} else {
						msg = "举报出现异常";
					}
					ToastUtil.getI(this).show(ToastUtil.ERR, msg);
				} else {
					if (mState == 1) {// 点击参与
						long mEndTime = 0;
						try {
							mEndTime = df.parse(mContent.getEtime()).getTime();
						} catch (Exception e) {
							ToastUtil.getI(DetailActivity.this).show(ToastUtil.ERR, "出现异常");
							return;
						}
						long temp = mEndTime - System.currentTimeMillis();
						if (temp <= 0) {
							ToastUtil.getI(DetailActivity.this).show(ToastUtil.ERR, "该共享已结束");
						} else {
							// Rounds the remaining time up to whole hours and charges the daily
							// price per hour, rounded up. For 5.5 hours left at 48 per day, mHour
							// is 6 and sumCoin is ceil(2 × 6) = 12; with a balance of 10, the
							// toast reports a shortfall of 2.
							int mHour = (int) Math.ceil((temp / (3600 * 1000f)));
							mContent.setHour(mHour);
							String time = Util.formatTime(temp);
							int sumCoin = (int) Math.ceil((mContent.getCoin() / 24f) * mContent.getHour());
							int mVdou = mUser.getEcoin() - sumCoin;
							if (mVdou < 0) {
								ToastUtil.getI(DetailActivity.this).show(ToastUtil.ERR, "您还差" + Math.abs(mVdou) + "V豆,请先充值");
							} else {
								DialogUtil.getI(DetailActivity.this).showCy(DetailActivity.this, mContent.getmTerrace().getName(), sumCoin + "", time);
							}
						}
					} else if (mState == 11) {
						String time = "";
						try {
							// Ending needs the remaining time for the dialog; if parsing fails the
							// time text stays empty, but the dialog still opens.
							long temp = df.parse(mContent.getEtime()).getTime() - System.currentTimeMillis();
							if (temp <= 0) {
								ToastUtil.getI(this).show(ToastUtil.ERR, "共享已经结束");
								return;
							}
							time = Util.formatTime(temp);
						} catch (Exception e) {
							e.printStackTrace();
						}
						DialogUtil.getI(this).showZZ(DetailActivity.this, mContent.getmTerrace().getName(), time);
					}
				}
			}
		}
	}

	/**
	 * The tick image of the chosen preset report reason; its tag is the free-text EditText, and
	 * its am_bv_view tag is the reason's label.
	 */
	private ImageView img_b;
	private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Focusing the free-text field hides the preset tick.
			if (hasFocus) {
				if (img_b != null) {
					img_b.setVisibility(View.GONE);
				}
			}
		}
	};
	private View.OnClickListener mJBListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Picking a preset reason moves the tick to that row, clears the typed text and hides
			// the keyboard.
			case R.id.dj_rl_timeout:
			case R.id.dj_rl_cant_login: {
				if (img_b != null) {
					img_b.setVisibility(View.GONE);
				}
				img_b = (ImageView) v.getTag();
				img_b.setVisibility(View.VISIBLE);
				EditText editText = (EditText) img_b.getTag();
				editText.setText("");
				editText.clearFocus();
				MUtil.hiddenInput(DetailActivity.this, editText);
			}
				break;
			case R.id.dj_btn_sure: {
				ShareApplication application = (ShareApplication) getApplication();
				User mUser = application.getLoginUser();
				if (mUser == null) {
					ToastUtil.getI(DetailActivity.this).show(ToastUtil.ERR, "请先登陆");
					return;
				}
				EditText editText = (EditText) v.getTag();
				String msg = editText.getText().toString().trim();
				// Typed text wins; with no typed text, the label of the selected preset is sent
				// instead.
				if (Util.isEmpty(msg) && img_b != null) {
					TextView textView = (TextView) img_b.getTag(R.id.am_bv_view);
					msg = textView.getText().toString().trim();
				}
				if (Util.isEmpty(msg)) {
					ToastUtil.getI(DetailActivity.this).show(ToastUtil.ERR, "请选择或输入举报内容");
					return;
				}
				NetUtil.getI(DetailActivity.this).jb(HttpObject.class, mContent.getId() + "", msg, mUser.getToken(), new MObjectNetWorkUtil.OnDataLoadEndListener() {
					@Override
					public void onEnd(Object object) {
						if (object == null) {
							ToastUtil.getI(DetailActivity.this).show(ToastUtil.ERR, "举报失败");
						} else {
							HttpObject obj = (HttpObject) object;
							if (obj.getmState() == 1) {
								ToastUtil.getI(DetailActivity.this).show(ToastUtil.SUCC, "举报成功");
								DialogUtil.getI(DetailActivity.this).dismiss();
							} else {
								ToastUtil.getI(DetailActivity.this).show(ToastUtil.ERR, obj.getmTip());
							}
						}
					}
				});
			}
				break;
			case R.id.dj_img_close:
				DialogUtil.getI(DetailActivity.this).dismiss();
				break;
			}
		}
	};
	/**
	 * Matches the server's end-time format; it is used to parse getEtime and to stamp the join
	 * time.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
}
