/*
 * Plain holder for one city record. It has no methods, so callers fill and read the public fields
 * directly.
 */
package com.ixdaza.g;

/**
 * One city of cityinfos.dat (mapIndex reads them into PlaceCache and the province lists). Every
 * field is text; longitude and latitude are parsed where they are used.
 */
public final class CityItem {
	public String code;
	public String name;
	public String pinyin;
	public String shortName;
	public String areaCode;
	public String postCode;
	public String remark;
	public String longitude;
	public String latitude;
}
