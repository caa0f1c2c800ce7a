/*
 * Opens the service question list (712), its submit screen and the news list (715) as the floating
 * menu would, through YWChangeCenterView.toShowView and UserCentreBase's open, then compares the
 * rows with PlatformServer's data. rows() waits until a YWListView shows a given number of data
 * rows; the pull header sits at position 0, so the first data row is at position 1. The tests
 * cover submitting a question and its reply state, the order of the news and their read state in
 * DBManager, paging with refresh and load more (including a load that sends no request and one
 * that fails) and the tip shown when there is no news.
 */
package com.yw.platform.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static support.Sdk.text;
import static support.Sdk.type;
import static support.Sdk.until;

import android.app.Dialog;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListAdapter;

import com.nortetix.car.nortetix.R;
import com.yw.platform.base.model.YWBaseInfo;
import com.yw.platform.control.YWControlCenter;
import com.yw.platform.control.YWNews;
import com.yw.platform.control.YWUnseInfoControl;
import com.yw.platform.data.DBManager;
import com.yw.platform.model.YWBaseUserInfo;
import com.yw.platform.view.widget.YWChangeCenterView;
import com.yw.platform.view.widget.YWFrameInnerView;
import com.yw.platform.view.widget.YWListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import standin.PlatformServer;

/** The service questions (712/713) and the news (715), opened as the floating menu opens them. */
@RunWith(RobolectricTestRunner.class)
public class NewsAndQuestionsTest extends UserCentreBase {

	/** Waits for the list to show that many rows (besides its pull header and footer) and returns its adapter. */
	private static ListAdapter rows(final YWListView lv, final int n) {
		// Rows load asynchronously, and the adapter's count includes the header and footer, which
		// are subtracted here.
		until(() -> lv.getAdapter() != null
				&& lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == n);
		return lv.getAdapter();
	}

	@Test
	public void questionIsSubmittedAndListedWithItsReplyState() {
		login();
		YWChangeCenterView.toShowView(game, -1, 712, null);
		YWFrameInnerView list = open(game, 712);
		// A new user's list is empty and says so in a toast.
		until(() -> "当前提单列表为空".equals(ShadowToast.getTextOfLatestToast()));
		list.findViewById(R.id.text2).performClick();
		YWInnerUserServiceSubQuesView sub = next(list, YWInnerUserServiceSubQuesView.class);
		type(sub, R.id.yw_question_title, "充");
		type(sub, R.id.appeal_question_content, "充值了十元但是没有收到元宝");
		// A one-character title is refused locally; the valid length is given by the toast's own
		// text.
		assertEquals("反馈标题长度应为2-10个字符内", toastAfterClick(sub, R.id.yw_submit_btn));
		type(sub, R.id.yw_question_title, "充值未到账");
		sub.findViewById(R.id.yw_submit_btn).performClick();
		list = next(sub, YWInnerQuestionListView.class);
		// After a submit the list screen returns with a toast, and its single row is at position
		// 1, still unprocessed.
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		View row = rows((YWListView) list.findViewById(R.id.lv), 1).getView(1, null, null);
		assertEquals("充值未到账", text(row, R.id.tv));
		assertEquals("未处理", text(row, R.id.is_deal));

		// PlatformServer attaches a reply to the question with this title.
		PlatformServer.replyQuestion("充值未到账", "已为您补发");
		list.findViewById(R.id.text2).performClick();
		sub = next(list, YWInnerUserServiceSubQuesView.class);
		sub.findViewById(R.id.text1).performClick();
		// text1 leads back from the submit screen to the list, which reloads and now shows the
		// question as processed.
		list = next(sub, YWInnerQuestionListView.class);
		YWListView lv = (YWListView) list.findViewById(R.id.lv);
		row = rows(lv, 1).getView(1, null, null);
		assertEquals("已处理", text(row, R.id.is_deal));
		lv.performItemClick(row, 1, 0);
		// Clicking the row opens a dialog with the question's content and the reply; its close
		// button dismisses it.
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("充值了十元但是没有收到元宝", text(d.getWindow().getDecorView(), R.id.content));
		assertEquals("已为您补发", text(d.getWindow().getDecorView(), R.id.ret_content));
		d.findViewById(R.id.close).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void newsAreListedAndAnOpenedItemIsStoredAsRead() {
		// No login is needed here; the two items get ids "1" and "2" in the order they are added.
		PlatformServer.addNews("维护公告", "今晚停服维护");
		PlatformServer.addNews("新服开启", "新服今日开启");
		YWChangeCenterView.toShowView(game, -1, 715, null);
		YWFrameInnerView news = open(game, 715);
		YWListView lv = (YWListView) news.findViewById(R.id.yw_news_listView);
		ListAdapter a = rows(lv, 2);
		// A one-element array lets the anonymous observer count onChanged calls.
		final int[] changed = { 0 };
		a.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changed[0]++;
			}
		});
		// The list shows the newest first: id "2" at position 1 and id "1" at position 2.
		assertEquals("新服开启", text(a.getView(1, null, lv), R.id.yw_news_textView1));
		assertEquals("维护公告", text(a.getView(2, null, lv), R.id.yw_news_textView1));
		assertEquals(0, changed[0]); // binding a row does not ask for another layout pass

		// Opening position 1 marks only id "2" as read; the query returns oldest first, so index 0
		// keeps "false" and index 1 holds "true".
		lv.performItemClick(a.getView(1, null, lv), 1, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("新服今日开启", text(d.getWindow().getDecorView(), R.id.yw_news_textView));
		d.findViewById(R.id.yw_dialog_del_icon).performClick();
		assertFalse(d.isShowing());
		DBManager db = new DBManager(game);
		List<YWNews> stored = db.query(); // oldest first
		db.closeDB();
		assertEquals(2, stored.size());
		assertEquals("1", stored.get(0).getId());
		assertEquals("false", stored.get(0).getIsclick());
		assertEquals("2", stored.get(1).getId());
		assertEquals("true", stored.get(1).getIsclick());

		List<Boolean> onMain = onMainThread("NewsSelect");
		((YWInnerNewsView) news).onLoadMore(); // the second page is empty
		until(() -> "没有更多消息".equals(ShadowToast.getTextOfLatestToast()));
		// The empty second page toasts that there is no more news, and the single NewsSelect call
		// ran off the main thread.
		assertEquals(Collections.singletonList(false), onMain);
	}

	@Test
	public void refreshAndLoadMoreKeepTheListInStepWithItsPages() throws Exception {
		login();
		// Eleven questions fill a ten-row first page, so the one left over arrives only with the
		// second page.
		for (int i = 0; i < 11; i++) { // a page and one row
			YWUnseInfoControl.getInstance(game).subQuestion(YWControlCenter.getInstance().getUid() + "", "问题" + i, "内容", 1);
		}
		YWChangeCenterView.toShowView(game, -1, 712, null);
		YWInnerQuestionListView list = (YWInnerQuestionListView) open(game, 712);
		YWListView lv = (YWListView) list.findViewById(R.id.lv);
		rows(lv, 10);
		list.onRefresh(); // the list view learns at once that its rows are gone
		// Right after onRefresh, ListView's count already matches its adapter's count, before the
		// ten rows load again.
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
		rows(lv, 10);

		// a load that sends no request, then one that fails, leave the next load on the second page
		YWBaseUserInfo user = YWBaseInfo.gUserInfo;
		YWBaseInfo.gUserInfo = null;
		list.onLoadMore();
		YWBaseInfo.gUserInfo = user;
		PlatformServer.stop();
		// With the server stopped, the request fails and shows the network error toast.
		list.onLoadMore();
		until(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
		PlatformServer.start();
		list.onLoadMore();
		// A second page that shows exactly 11 rows proves that neither of the two earlier loads
		// moved the page forward.
		rows(lv, 11);
	}

	@Test
	public void noNewsShowsTheTip() {
		YWChangeCenterView.toShowView(game, -1, 715, null);
		final YWFrameInnerView news = open(game, 715);
		// With no news on the server, the tip appears after the load and the list is hidden.
		until(() -> news.findViewById(R.id.yw_news_tips).getVisibility() == View.VISIBLE);
		assertEquals("没有更多消息", text(news, R.id.yw_news_tips));
		assertEquals(View.GONE, news.findViewById(R.id.yw_news_listView).getVisibility());
	}
}
