/*
 * Holds one search result's text fields, each with a flag set by its setter, and renders them as
 * an HTML table fragment for the detail screen. Every value passes through encode, so markup
 * characters in the data are escaped before being placed inside the tags.
 */
package kr.lanvolix.Dokoiku;

import android.text.TextUtils;

public class Information
{
// ====================================main key inforamtion==============================
	// 1. title

	private String title;
	private boolean setTitle = false;

	void set_title( String t )
	{
		title = t;
		setTitle = true;
	}
	String get_title()
	{
		return title;
	}
// =====================================================================================
	
// =====================================sub information=================================	
	/////////////////////////////////
	///         Naver_api         ///
	/////////////////////////////////
	
	// 1. link
	private String link;
	private boolean setLink = false;
	
	void set_link( String l )
	{
		link = l;
		setLink = true;
	}
	String get_link()
	{
		return link;
	}
	
	// 2. description
	private String description;
	private boolean setDescription = false;

	void set_description( String des )
	{
		description = des;
		setDescription = true;
	}
	String get_description()
	{
		return description;
	}
	
	// 3. telephone
	private String telephone;
	private boolean setTel = false;

	void set_telephone( String tel )
	{
		telephone = tel;
		setTel = true;
	}
	String get_telephone()
	{
		return telephone;
	}

	// 4. address
	private String address;
	private boolean setAddr = false;

	void set_addr( String address )
	{
		this.address = address;
		setAddr = true;
	}
	String get_addr()
	{
		return address;
	}
	
	// 5. mapX
	private String mapX;
	private boolean setMapx = false;

	void set_mapX( String mapX )
	{
		this.mapX = mapX;
		setMapx = true;
	}
	String get_mapX()
	{
		return mapX;
	}
	
	// 6. mapY
	private String mapY;
	private boolean setMapy = false;

	void set_mapY( String mapY )
	{
		this.mapY = mapY;
		setMapy = true;
	}
	String get_mapY()
	{
		return mapY;
	}
//	=====================================================================================
	
	@Override
	public String toString()
	{
		// 한 개의 데이터에 대한 모든 항목들.
		String item_format = "<TR><br><TD>%s</TD><br><TD>%s</TD></TR>" + "<TR><br><TD>%s</TD></TR>" + "<TR><br><TD>%s</TD></TR>";
		// Picks the first cell: title and link give a linked title, only a link gives a link
		// labelled unknow, only a title gives the escaped title, and neither gives an empty
		// string.
		String data = null;

		// 1. title || subtitle
		if(title == null || link == null)	// 둘 중 하나가 없는 경우 (아무것도 없으면 출력 안함)
		{
			if(title==null && link != null)
			{
				if(title == null || link != null)
				{
					data = "<a href=\"" + encode(link) + "\">" + "unknow"  + "</a>";
				}
			}
			else
			{
				data = (title == null) ? "" : encode(title);
			}
		}
		else
		{
			data = "<a href=\"" + encode(link) + "\">" + encode(title)  + "</a>";
		}
		// The three later cells test the set flags rather than the values, so a field whose setter
		// was never called prints as an empty cell.
		return String.format(item_format, 
				data, 
				(setDescription == false? "":encode(description)), 
				(setTel == false? "":encode(telephone)), 
				(setAddr == false? "":encode(address)) );
	}

	private static String encode(String s)
	{
		// Null stays null; otherwise htmlEncode escapes characters such as <, > and &, so a title
		// R&D becomes R&amp;D.
		return s == null ? null : TextUtils.htmlEncode(s);
	}

}
