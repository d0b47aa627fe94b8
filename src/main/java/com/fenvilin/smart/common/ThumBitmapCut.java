/*
 * Center-crops bitmaps for thumbnails, either to the largest centered square or to a centered
 * region near 3:2 for video frames. Both methods return null for null input, or when allocation
 * runs out of memory.
 */
package com.fenvilin.smart.common;

import android.graphics.Bitmap;
import android.util.Log;

public class ThumBitmapCut {
		  /**
		   * 非视频文件缩略图绘制，不需要拉伸，进行中间截取 
		   * 注：源文件以原图的最短边截取成正方形
		   * @param bitmap 原图
		   * @return 截取后的图片，内存不足时为null
		   */
		  public static Bitmap photoViewThumBitmap(Bitmap bitmap)
		  {
			  // Stays null if createBitmap throws OutOfMemoryError, because that error is caught
			  // and swallowed below.
			  Bitmap resBitmap = null;
				if (bitmap == null) 	
				{
					return null;
				}
			  
		      int w = bitmap.getWidth(); 
		      int h = bitmap.getHeight(); 
		      try 
			  {
		    	  if ( h>w ) {//以宽为标准
		    		  // Portrait example: a 400x700 image gives cut 150, which keeps rows 150 to
		    		  // 549 as a 400x400 square.
		    		  int  cut= (h-w)/2 ;
		    		   resBitmap = bitmap.createBitmap(bitmap, 0, cut, w, w);
				      }else if(h<w)
				      {
				    	  int  cut= (w-h)/2 ;
				    	  resBitmap = bitmap.createBitmap(bitmap, cut, 0, h, h);
				      }else
					  {
				    	  // The image is already square, so the input object itself is returned
				    	  // and no copy is made.
				    	  resBitmap=bitmap;
				      }
			    }catch (OutOfMemoryError e) {
			        }
			   return  resBitmap;
		  }
		  
		  
		  /**
		   * 视频缩略图处理，从中间截取成宽高比约为3:2的图片
		   * @param bitmap 原图
		   * @return 截取后的图片
		   */
		  public static Bitmap videoThumBitmap(Bitmap bitmap)
		  {
			  Bitmap resBitmap = null;
				if (bitmap == null) 	
				{
					return null;
				}
			  
		      int w = bitmap.getWidth(); 
		      int h = bitmap.getHeight(); 
		      
		      if ( h>w ) {//以宽为标准
		    	    try {
					    	 // A portrait frame of 600x1000 gives newH 400 and cut 300, so a
					    	 // 600x400 band is taken from the middle.
					    	 int newH =(int) (w/1.5); 
					    		 int  cut= (h-newH)/2 ;
					    		   resBitmap = bitmap.createBitmap(bitmap, 0, cut, w, newH);
		    	    }catch (OutOfMemoryError e) {
				        }
		     
			      }else if(h<w)
			      {
			    	  try {
			    		  int newW =(int) (h*1.5); 
			    		  // A near-square landscape frame such as 1200x1000 would need 1500
			    		  // columns, so the width is capped at 1200 and cut becomes 0.
			    		  if (newW>w) {
			    		    newW= w;
			    		}
			    	    int  cut= (w-newW)/2 ;
				    	  resBitmap = bitmap.createBitmap(bitmap, cut, 0, newW, h);
			    	    }catch (OutOfMemoryError e) {
					        } 
			      }else
				  {
			    	  resBitmap=bitmap;
			      }
		      
		      Log.i("img", bitmap.getWidth() + " 前 "+bitmap.getHeight());
		      if (resBitmap != null) {
		    	  Log.i("img", resBitmap.getWidth() + " 后 "+resBitmap.getHeight());
		      }
		      
			   return  resBitmap;
		  }
		  
		 
}
