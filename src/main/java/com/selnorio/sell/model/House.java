/*
 * A read-only record shared by two uses. The project screens read the descriptive, photo,
 * floor-plan and building fields. A customer's report reads the report fields declared from isok
 * down. Text values are shown as sent, and flags and states are ints that read 0 when the data
 * omits them, so each documented meaning has a defined default.
 */
package com.selnorio.sell.model;

import cn.rick.core.bean.BaseBean;

import java.util.List;

/**
 * A project (楼盘) as the house screens show it, or one project a customer is reported to (then status,
 * applystatus, visittime, protecttips, isok and oplog describe that report). Texts are display text, times are
 * epoch seconds, and lat/lng stay -1 when the server sends no position.
 */
public class House extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String pid;
	private String name;
	private String pic;
	private String price;
	private String priceunit;
	private String commision;
	private String commisioncycle;
	private String housetype;
	private String address;
	/**
	 * Display text as sent; it is not computed from lat and lng here.
	 */
	private String distance;
	private String judge;
	private String coopers;
	private String intents;
	private String isok_value;
	private String arrival;
	private String prizebring;
	private String prizetrade;
	private String discount;
	private String rule_report;
	private String rule_visit;
	private String rule_deal;
	private String sellobject;
	private String merit;
	private String manager;
	private String managerphone;
	private String opentime;
	private String buildingtype;
	private String homenum;
	private String volume;
	private String green;
	private String carnum;
	private String fitment;
	private String kfs;
	private String propertymc;
	private String propertyfees;
	private String staytime;
	private String area;
	private String propertylife;
	private String license;
	private String protecttips;
	/** 1 = not yet on sale. */
	private int projectstatus;
	/** Number of the current user's customers reported to this project. */
	private int houseregers;
	/** 1 = followed by the current user. */
	private int subscribe;
	private long starttime;
	private long endtime;
	/**
	 * Field initializers, so the value stays -1 whenever the data sets no position; a position
	 * check should test for -1, not 0.
	 */
	private double lat = -1;
	private double lng = -1;
	/**
	 * Each photo list stays null when the data has none, so callers must check for null as well as
	 * for empty.
	 */
	private List<HousePhotoInfo> photoimpression;
	private List<HousePhotoInfo> photoreality;
	private List<HousePhotoInfo> photoHomeSimple;
	private List<HousePhotoInfo> photosupport;
	private List<HousePhotoInfo> phototemplate;
	private List<HousePhotoInfo> phototraffic;
	/**
	 * photohome and h_types both hold HouseTypeInfo floor plans.
	 */
	private List<HouseTypeInfo> photohome;
	private List<HouseTypeInfo> h_types;
	/**
	 * Top of the sales table tree: each Building holds Units, and each Floor holds its Rooms.
	 */
	private List<Building> building;
	/** 1 = only accompanied visits are allowed. */
	private int isok;
	/** Progress of the customer's report (see constant.Status). */
	private int status;
	/** 0 = no appeal pending. */
	private int applystatus;
	/** > 0 once the visit is registered on site. */
	private long visittime;
	/**
	 * Null when the data carries no log entries.
	 */
	private List<OpLogInfo> oplog;

	public String getPid() {
		return pid;
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

	public String getPrice() {
		return price;
	}

	public String getPriceunit() {
		return priceunit;
	}

	public String getCommision() {
		return commision;
	}

	public String getCommisioncycle() {
		return commisioncycle;
	}

	public String getHousetype() {
		return housetype;
	}

	public String getAddress() {
		return address;
	}

	public String getDistance() {
		return distance;
	}

	public String getJudge() {
		return judge;
	}

	public String getCoopers() {
		return coopers;
	}

	public String getIntents() {
		return intents;
	}

	public String getIsok_value() {
		return isok_value;
	}

	public String getArrival() {
		return arrival;
	}

	public String getPrizebring() {
		return prizebring;
	}

	public String getPrizetrade() {
		return prizetrade;
	}

	public String getDiscount() {
		return discount;
	}

	public String getRule_report() {
		return rule_report;
	}

	public String getRule_visit() {
		return rule_visit;
	}

	public String getRule_deal() {
		return rule_deal;
	}

	public String getSellobject() {
		return sellobject;
	}

	public String getMerit() {
		return merit;
	}

	public String getManager() {
		return manager;
	}

	public String getManagerphone() {
		return managerphone;
	}

	public String getOpentime() {
		return opentime;
	}

	public String getBuildingtype() {
		return buildingtype;
	}

	public String getHomenum() {
		return homenum;
	}

	public String getVolume() {
		return volume;
	}

	public String getGreen() {
		return green;
	}

	public String getCarnum() {
		return carnum;
	}

	public String getFitment() {
		return fitment;
	}

	public String getKfs() {
		return kfs;
	}

	public String getPropertymc() {
		return propertymc;
	}

	public String getPropertyfees() {
		return propertyfees;
	}

	public String getStaytime() {
		return staytime;
	}

	public String getArea() {
		return area;
	}

	public String getPropertylife() {
		return propertylife;
	}

	public String getLicense() {
		return license;
	}

	public String getProtecttips() {
		return protecttips;
	}

	public int getProjectstatus() {
		return projectstatus;
	}

	public int getHouseregers() {
		return houseregers;
	}

	public int getSubscribe() {
		return subscribe;
	}

	public long getStarttime() {
		return starttime;
	}

	public long getEndtime() {
		return endtime;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public List<HousePhotoInfo> getPhotoimpression() {
		return photoimpression;
	}

	public List<HousePhotoInfo> getPhotoreality() {
		return photoreality;
	}

	public List<HousePhotoInfo> getPhotoHomeSimple() {
		return photoHomeSimple;
	}

	public List<HousePhotoInfo> getPhotosupport() {
		return photosupport;
	}

	public List<HousePhotoInfo> getPhototemplate() {
		return phototemplate;
	}

	public List<HousePhotoInfo> getPhototraffic() {
		return phototraffic;
	}

	public List<HouseTypeInfo> getPhotohome() {
		return photohome;
	}

	public List<HouseTypeInfo> getH_types() {
		return h_types;
	}

	public List<Building> getBuilding() {
		return building;
	}

	public int getIsok() {
		return isok;
	}

	public int getStatus() {
		return status;
	}

	public int getApplystatus() {
		return applystatus;
	}

	public long getVisittime() {
		return visittime;
	}

	public List<OpLogInfo> getOplog() {
		return oplog;
	}
}
