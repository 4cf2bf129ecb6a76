/*
 * Binds Comment items to list rows, filling each row with the commenter's head icon, nickname,
 * comment text and a creation time formatted as "yyyy-MM-dd HH:mm". The adapter gets its image
 * loader from the application when it is built, and getView builds each row from scratch.
 */
package com.yixia.videoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.Comment;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.AsyncImageLoader;
import com.yixia.videoeditor.util.DateUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 评论列表适配器
 */
public class CommentAdapter extends ArrayAdapter<Comment> {
	private ImageView iconImageView;
	private TextView nickTextView;
	private TextView contentTextView;
	private TextView createTimeTextView;
	
	private AsyncImageLoader asyncImageLoader;
	private TextView videoUrlTextView;
	
	private Bitmap bitmap;
	private Context mContext;
	private HashMap<Integer, SoftReference<Bitmap>> mBitmapHashMap;
	private String[] strings;

	/**
	 * The context's application context is cast to VideoApplication to reach its shared loader, so
	 * the context must belong to that application or the cast throws ClassCastException.
	 */
	public CommentAdapter(Context context, int textViewResourceId,HashMap<Integer, SoftReference<Bitmap>> bitmapHashMap) {
		super(context, textViewResourceId);
		this.asyncImageLoader = ((VideoApplication)context.getApplicationContext()).asyncImageLoader;
		this.mContext = context;
		this.mBitmapHashMap = bitmapHashMap;
		
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Comment comment = getItem(position);
		// A fresh row is inflated on every call and convertView is not reused, so the widget
		// fields only ever refer to the row being built now.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.commentitem,null);
		iconImageView =(ImageView)convertView.findViewById(R.id.userhead);
		// The head is only requested when the user has an icon URL; the array pairs that URL with
		// a cache directory. If the loader returns null, the image view keeps its layout default.
		if(comment.fromUser.icon!=null){
			strings = new String[]{comment.fromUser.icon,"/yixia/cache/headcache/"};
			bitmap = asyncImageLoader.loadImage(strings, iconImageView,VideoApplication.getInstance().bitmapHeadHashMap);
			if(bitmap!=null){
				iconImageView.setImageBitmap(bitmap);
			}
		}
		
		nickTextView=(TextView)convertView.findViewById(R.id.nick);
		nickTextView.setText(comment.fromUser.nick);
		
		contentTextView=(TextView)convertView.findViewById(R.id.content);
		contentTextView.setText(comment.content);
		
		createTimeTextView=(TextView)convertView.findViewById(R.id.createTime);
		// createTime is unboxed, so a null value throws NullPointerException here.
		createTimeTextView.setText(DateUtil.format(comment.createTime.longValue(),"yyyy-MM-dd HH:mm"));
		
		// Only the bottom padding is forced, to 15 pixels; the other three sides keep the values
		// from the layout.
		convertView.setPadding(convertView.getPaddingLeft(),convertView.getPaddingTop(),convertView.getPaddingRight(),15);
		return convertView;
	}
	
	
}
