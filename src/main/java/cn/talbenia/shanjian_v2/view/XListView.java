package cn.talbenia.shanjian_v2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import xt.com.sjsm.id20274.R;

/**
 * 分页列表: a ListView with one header row (so item positions start at 1) that refreshes on a tap
 * while refreshing is on, and a "load more" footer shown while loading more is on.
 */
public class XListView extends ListView implements View.OnClickListener {

	private final TextView header, footer;
	private boolean pullRefresh, pullLoad, loading;
	private ListLoadListener listener;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setText(R.string.xlistview_header_refresh);
		header.setOnClickListener(this);
		addHeaderView(header, null, false);
		footer = new TextView(context);
		footer.setText(R.string.xlistview_footer_more);
		footer.setOnClickListener(this);
		addFooterView(footer, null, false);
		setPullRefreshEnable(false);
		setPullLoadEnable(false);
	}

	public void setXListViewListener(ListLoadListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
		header.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		footer.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** Ends a refresh or a "load more": the footer reads "load more" again. */
	public void stopLoad() {
		loading = false;
		footer.setText(R.string.xlistview_footer_more);
	}

	@Override
	public void onClick(View v) {
		if (listener == null || loading) {
			return;
		}
		if (v == footer && pullLoad) {
			loading = true;
			footer.setText(R.string.xlistview_footer_loading);
			listener.onLoadMore();
		} else if (v == header && pullRefresh) {
			loading = true;
			listener.onRefresh();
		}
	}
}
