package cn.talbenia.shanjian_v2.adapter;

/**
 * 推送消息列表行的视图
 */
public class MessageViewHolder extends ViewHolder {
}
