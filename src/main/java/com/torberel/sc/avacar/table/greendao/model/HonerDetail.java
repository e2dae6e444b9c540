/*
 * Holds one honour or challenge entry as a mutable bean. Four constructors fill different subsets
 * of the fields: the six type, progress and text fields; the full set including id; nothing at
 * all; or just itemType and createTime. Any field a constructor skips keeps its default, which is
 * null for object fields and 0 for goal, itemType, honerType and honerProgress. The getters and
 * setters then read and replace single fields with no checks. id is the only field whose JSON key
 * is declared.
 */
package com.torberel.sc.avacar.table.greendao.model;

import com.google.gson.annotations.SerializedName;

//荣誉和挑战详情
public class HonerDetail {

    //注解代表的是该成员在json中的名字
    @SerializedName(value = "id")
    private Long id;
    private String honerId;
    private int itemType;
    private int honerType;
    /**
     * A double, so progress can be fractional, and nothing here limits its range.
     */
    private double honerProgress;
    private String honerTitle;

    private String honerDesc;
    /**
     * remainFuel, mileage, createTime, current and target are kept as strings, so any parsing into
     * numbers or dates happens outside this class. goal, by contrast, is an int.
     */
    private String remainFuel;
    private String mileage;
    private String createTime;
    private int goal;
    private String current;
    private String target;

    /**
     * Leaves id null, leaves remainFuel, mileage, createTime, current and target null, and leaves
     * goal at 0.
     */
    public HonerDetail(String honerId, int itemType, int honerType, double honerProgress, String honerTitle, String honerDesc) {
        this.honerId = honerId;
        this.itemType = itemType;
        this.honerType = honerType;
        this.honerProgress = honerProgress;
        this.honerTitle = honerTitle;
        this.honerDesc = honerDesc;

    }

    public HonerDetail(Long id, String honerId, int itemType, int honerType, double honerProgress, String honerTitle, String honerDesc, String remainFuel, String mileage, String createTime, int goal, String current, String target) {
        this.id = id;
        this.honerId = honerId;
        this.itemType = itemType;
        this.honerType = honerType;
        this.honerProgress = honerProgress;
        this.honerTitle = honerTitle;
        this.honerDesc = honerDesc;
        this.remainFuel = remainFuel;
        this.mileage = mileage;
        this.createTime = createTime;
        this.goal = goal;
        this.current = current;
        this.target = target;
    }

    public HonerDetail() {
    }

    /**
     * Sets only itemType and createTime, and every other field keeps its default. For example,
     * honerTitle and honerDesc stay null and honerProgress stays 0.0.
     */
    public HonerDetail(int itemType, String createTime) {
        this.itemType = itemType;
        this.createTime = createTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getHonerId() {
        return honerId;
    }

    public void setHonerId(String honerId) {
        this.honerId = honerId;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getHonerType() {
        return honerType;
    }

    public void setHonerType(int honerType) {
        this.honerType = honerType;
    }

    public double getHonerProgress() {
        return honerProgress;
    }

    public void setHonerProgress(double honerProgress) {
        this.honerProgress = honerProgress;
    }

    public String getHonerTitle() {
        return honerTitle;
    }

    public void setHonerTitle(String honerTitle) {
        this.honerTitle = honerTitle;
    }

    public String getHonerDesc() {
        return honerDesc;
    }

    public void setHonerDesc(String honerDesc) {
        this.honerDesc = honerDesc;
    }

    public String getRemainFuel() {
        return remainFuel;
    }

    public void setRemainFuel(String remainFuel) {
        this.remainFuel = remainFuel;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getGoal() {
        return goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
