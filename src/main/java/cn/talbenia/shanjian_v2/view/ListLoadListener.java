/*
 * Callbacks a paged list fires to refresh it or load more rows.
 */
package cn.talbenia.shanjian_v2.view;

/**
 * XListView 的刷新与加载更多回调
 */
public interface ListLoadListener {

	void onRefresh();

	void onLoadMore();
}
