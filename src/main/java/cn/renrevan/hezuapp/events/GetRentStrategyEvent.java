/*
 * Bundles a message string, a list of Strategy rows and their page number, all stored as passed
 * with no setters.
 */
package cn.renrevan.hezuapp.events;

import cn.renrevan.hezuapp.database.Strategy;

import java.util.List;

/**
 * 获取租房攻略 Event
 */
public class GetRentStrategyEvent {
    private String msg;
    private List<Strategy> strategyList;
    private int page;

    public GetRentStrategyEvent(String msg, List<Strategy> strategyList, int page){
        this.msg = msg;
        this.strategyList = strategyList;
        this.page = page;
    }

    public String getMsg(){return msg;}
    public List<Strategy> getStrategyList(){return strategyList;}
    public int getPage(){return page;}

}
