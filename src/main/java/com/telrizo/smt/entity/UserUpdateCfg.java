/*
 * Serializable data holder for one level's upgrade settings, with getters, setters and a toString
 * for logging.
 */
package com.telrizo.smt.entity;

import java.io.Serializable;

public class UserUpdateCfg implements Serializable {
    /**
     * Fixed at 1L so the serialized form is not rejected for a mismatched version while the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * ID
     */
    private Long id;
    /**
     * 等级
     */
    private Integer leve;
    /**
     * 升级的钱
     */

    private Integer money;
    /**
     * 返点
     */
    private Integer percent;

    /**
     * 广告费用
     */
    private Integer adFee;
    /**
     * 开放推荐
     */
    private Integer rec;

    /**
     * Fields are boxed Long and Integer, so each getter returns null for a value that was never
     * set, and unboxing that value throws NullPointerException.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getLeve() {
        return leve;
    }

    public void setLeve(Integer leve) {
        this.leve = leve;
    }

    public Integer getMoney() {
        return money;
    }

    public void setMoney(Integer money) {
        this.money = money;
    }

    public Integer getPercent() {
        return percent;
    }

    public void setPercent(Integer percent) {
        this.percent = percent;
    }

    public Integer getAdFee() {
        return adFee;
    }

    public void setAdFee(Integer adFee) {
        this.adFee = adFee;
    }

    public Integer getRec() {
        return rec;
    }

    public void setRec(Integer rec) {
        this.rec = rec;
    }

    @Override
    public String toString() {
        // Unset fields print as null, for example "user:[id:1  leve:2  money:null  percent:null
        // adFee:null  rec:null]".
        return "user:[id:" + id + "  leve:" + leve + "  money:" + money
                + "  percent:" + percent + "  adFee:" + adFee + "  rec:" + rec+"]";
    }
}
