/*
 * Supplies image views for a banner gallery that seems to loop without end. The adapter reports a
 * near-infinite count and maps each position back onto the news list with a modulo. Each view is
 * an ImageView sized to a fixed share of the screen height, and it loads the item's big image
 * through xUtils.
 */
package com.soldaro.ls.dzhtt.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.soldaro.ls.dzhtt.bean.news.NewsData;
import com.soldaro.ls.dzhtt.config.Confign;
import com.soldaro.ls.dzhtt.util.DisplayUtil;
import com.soldaro.ls.wy.activity.R;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Banner适配器
 * 
 */
public class BannerAdapter extends BaseAdapter {

	private List<NewsData> list;
	private Context context;
	/**
	 * Fixed pixel height given to every banner image view, computed once in the constructor.
	 */
	private int height;
	private ImageOptions imageOptions;
	
	public BannerAdapter(List<NewsData> list , Context context){
		this.list = list ;
		this.context = context ;
		
		// The height is five sixteenths of the screen plus 9 px, so a 1920 px screen gives
		// 1920*5/16+9 = 609. The context must be an Activity or this cast throws.
		this.height = DisplayUtil.getScreenH((Activity) context)
                * 5 / 16 + 9;
		imageOptions = new ImageOptions.Builder()
		.setFailureDrawableId(R.drawable.slttop).setLoadingDrawableId(R.drawable.slttop)
		.setConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	@Override
	public int getCount() {
		// Integer.MAX_VALUE lets the gallery scroll almost without end. A null or empty list
		// reports 0, so the modulo below is never reached with a zero divisor.
		return (list == null || list.size() == 0 )? 0 : Integer.MAX_VALUE ;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position % list.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView ;
		
		   // A recycled view already carries the layout params and scale type, so only new views
		   // get them.
		   if (convertView == null) {
			   imageView = new ImageView(context);
	            
	            imageView.setLayoutParams(new Gallery.LayoutParams(
	                    Gallery.LayoutParams.MATCH_PARENT, this.height));
	            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	        } else {
	            imageView = (ImageView) convertView;
	        }
		
		// The position wraps onto the list: with 3 items, position 7 shows item 7 % 3 = 1.
		NewsData item = list.get(position % list.size()) ;
		if (item != null){
			x.image().bind(imageView,Confign.imageTop+item.getBigImage() , imageOptions);
		}
		return imageView;
	}

}
