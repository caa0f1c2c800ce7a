/*
 * Key-value container tagged with an integer id, used to carry data from one page to another.
 * Values are stored as Object in a HashMap, so readers cast or call toString themselves. clearMap
 * drops the map entirely, and clone gives a copy whose map can change independently.
 */
package com.yw.platform.view;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 储存各个页面传递的数据
 *
 */
public class YWTransferInfo implements Cloneable{
	// 每一组传递消息的ID
	protected int mInfoId;
	/**
	 * Becomes null after clearMap, so every method except the id accessors and toString then
	 * throws.
	 */
	protected HashMap<String, Object> mHashMap;
	
	public YWTransferInfo(int infoId){
		mInfoId = infoId;
		mHashMap = new HashMap<String, Object>();
	}
	
	/**
	 * 设置信息的id
	 * @param infoId
	 */
	public void setInfoId(int infoId){
		mInfoId = infoId;
	}
	
	/**
	 * 获得信息的id
	 * @return
	 */
	public int getInfoId(){
		return mInfoId;
	}
	
	/**
	 * 增加一组具体消息，如果已有，则替换
	 * @param key
	 * @param valueObject
	 * @return
	 */
	public Object addElement(String key, Object valueObject){
		// Because the key is removed first, put finds no previous value and this method always
		// returns null.
		mHashMap.remove(key);
		return mHashMap.put(key, valueObject);
	}
	
	/**
	 * 获取一组具体消息
	 * @param key
	 * @return
	 */
	public Object getValueByKey(String key){
		return mHashMap.get(key);
	}
	
	/**
	 * 移除一组具体消息
	 * @param key
	 * @return
	 */
	public Object removeValueByKey(String key){
		return mHashMap.remove(key);
	}
	
	/**
	 * 消除所有信息
	 */
	public void clearMap(){
		mHashMap.clear();
		// After this the object cannot take new entries; getValueByKey, addElement and clone all
		// dereference the map.
		mHashMap = null;
	}
	
	/**
	 * 返回hashmap的字符串化形态
	 */
	@Override
	public String toString(){
		// For example one entry a=1 gives "map: a:1|"; entry order follows HashMap iteration and
		// is not fixed.
		if(mHashMap == null || mHashMap.isEmpty()){
			return "Hashmap is null or empty.";
		}else{
			Iterator<Map.Entry<String, Object>> iter = mHashMap.entrySet().iterator();
			String tempStr = "map: ";
			while (iter.hasNext()) {
			    Map.Entry<String, Object> entry = iter.next();
			    String key = entry.getKey();
			    Object value = entry.getValue();
			    tempStr = tempStr + key + ":"+String.valueOf(value) + "|";
			}
			return tempStr;
		}
	}
	
	@Override
	public YWTransferInfo clone() throws CloneNotSupportedException {
		YWTransferInfo object = (YWTransferInfo) super.clone();
		object.mInfoId = this.mInfoId;
		// HashMap.clone copies the table but not the values, so both objects share the same value
		// instances.
		object.mHashMap =  (HashMap<String, Object>) this.mHashMap.clone();
		return object;
	}
}
