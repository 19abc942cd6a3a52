/*
 * Parallel product tables indexed by a one-based product id minus one, plus a builder for the
 * name-and-count string some pay channels take as goods name.
 */
package com.alnenor.ixbevan;

public class ProductInfoConfig {
	
	public static final int [] lenovoGoodsID = {2958,2967,2968,2969,2970,2971,2972,2973,2974};
	
	public static final int [] GoodsCount = {1,100,500,1000,3000,5000,10000,1,20000};
	
	public static final String [] GoodsName = {"个月卡","元宝","元宝","元宝","元宝","元宝","元宝","个至尊卡","钻石"};
	
	public static String getGoodName(int productId, String name, int count){
		return "name="+name+"&count="+count;
	}
}
