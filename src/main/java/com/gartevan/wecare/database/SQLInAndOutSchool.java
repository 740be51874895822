/*
 * Contract for school entry and exit records: add one, update one, and list a child's records for
 * a date.
 */
package com.gartevan.wecare.database;

import com.gartevan.wecare.model.InAndOutSchool;

import java.util.List;

public interface SQLInAndOutSchool {
	/**
	 * 增加一条进出校的信息
	 */
	long add(InAndOutSchool cs);
	
	/**
	 * 更新指定信息
	 */
    int updata(InAndOutSchool cs);
    
    /**
     * 根据child_id和date查询
     */
    List<InAndOutSchool> findCourseLst(String child_id,String date);
}
