package com.tencent.msdk.db;

import java.util.ArrayList;

/**
 * 接口ITbl，对一个数据库表的抽象
 * 
 * 
 */
public interface ITbl {

    /**
     * 建立表
     * 
     * @return true: success，false：failure
     */
    public boolean create();

    /**
     * 更新一条数据
     */
    public int update();

    /**
     * 删除表中对应的记录
     */
    public int delete();

    /**
     * 删除表中所有记录
     * 
     * @return 数据库被删除的行数
     */
    public int deleteAll();

    /**
     * 查找记录
     */
    public BaseUserInfo find();

    /**
     * 查找所有记录
     */
    public ArrayList findAll();

    /**
     * 记录是否存在
     * 
     * @return true：存在，false：不存在
     */
    public boolean isExisted();

    /**
     * 表名字
     * 
     * @return 当前表名
     */
    public String getTableName();

    /**
     * 写到数据库里面
     * 
     * @return true：success，false：failure
     */
    public boolean save();
}
