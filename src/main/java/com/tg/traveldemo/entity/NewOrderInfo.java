/*
 * Serializable tree for one order: the top level holds order number, amount, status, one Goods and
 * a list of Ticket; Goods holds date, time, line and a Station; Station holds only a name. The
 * nesting follows the JSON shape in the class comment. Every getter returns the stored reference,
 * so a missing nested object or list reads as null, and callers must check each level before
 * walking goods, then station, then name, or iterating tickets.
 */
package com.tg.traveldemo.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 订单信息：{"orderNo","amount"(分),"status","goods":{"date","time","line","station":{"name"}},
 * "tickets":[{"status","name","cardNo"}]}
 */
public class NewOrderInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orderNo;
    /**
     * Kept as text in fen as the class comment states, so a display value needs dividing by 100,
     * e.g. "1250" means 12.50.
     */
    private String amount;
    private String status;
    private Goods goods;
    /**
     * Null until set; the setter stores the caller's list itself, so later changes to that list
     * show through this object.
     */
    private List<Ticket> tickets;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Goods getGoods() {
        return goods;
    }

    public void setGoods(Goods goods) {
        this.goods = goods;
    }

    public List<Ticket> getTickets() {
        return tickets;
    }

    public void setTickets(List<Ticket> tickets) {
        this.tickets = tickets;
    }

    /**
     * 车次：发车日期、时间、线路和车站
     */
    public static class Goods implements Serializable {

        /**
         * Each nested class declares its own serial version, because it is serialized along with
         * the outer order.
         */
        private static final long serialVersionUID = 1L;

        private String date;
        private String time;
        private String line;
        private Station station;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getLine() {
            return line;
        }

        public void setLine(String line) {
            this.line = line;
        }

        public Station getStation() {
            return station;
        }

        public void setStation(Station station) {
            this.station = station;
        }
    }

    /**
     * 车站
     */
    public static class Station implements Serializable {

        private static final long serialVersionUID = 1L;

        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * 车票：状态、乘车人姓名和证件号
     */
    public static class Ticket implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Per-ticket status, kept apart from the order-level status, so one order can carry
         * tickets in different states.
         */
        private String status;
        private String name;
        private String cardNo;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCardNo() {
            return cardNo;
        }

        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }
    }
}
