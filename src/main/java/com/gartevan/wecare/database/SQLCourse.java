/*
 * Contract for course rows: add one, update one by child and time id, and list by child and week.
 */
package com.gartevan.wecare.database;

import com.gartevan.wecare.model.Course;

import java.util.List;

public interface SQLCourse {
	/**
	 * 增加一条课程的信息
	 */
	long add(Course course);
	
	/**
	 * 根据child_id和time_id更新指定信息
	 */
    int updata(Course course);
    
    /**
     * 根据child_id和week查询
     */
    List<Course> findCourseLst(String child_id,String week);
}
