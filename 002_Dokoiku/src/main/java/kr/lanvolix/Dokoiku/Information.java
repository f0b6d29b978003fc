/*
 * Holds the text fields of one search result as strings; ParseResults sets them, and Dokoiku reads
 * them for the list title, the map coordinates and the detail row. Each setter also raises a flag.
 * toString uses the description, telephone and address flags to print an empty cell for fields
 * never set, while it checks title and link for null instead.
 */
package kr.lanvolix.Dokoiku;

public  class Information {

	private String title;
	private String link;
	private String description;
	private String mapX;
	private String mapY;
	
	private String telephone;
	private String address;
	
	/**
	 * Flags mark which setters ran; a field that was never set stays null.
	 */
	private boolean setTitle = false;
	private boolean setLink = false;
	private boolean setDescription = false;
	private boolean setTel = false;
	private boolean setAddr = false;
	private boolean setMapx = false;
	private boolean setMapy = false;

	public Information() {
		super();
	}

	void set_mapY(String mapy) {
		mapY = mapy;
		setMapy = true;
	}

	String get_mapY() {
		return mapY;
	}
	
	void set_mapX(String mapx) {
		mapX = mapx;
		setMapx = true;
	}

	String get_mapX() {
		return mapX;
	}
	
	void set_telephone(String tel) {
		telephone = tel;
		setTel = true;
	}

	String get_telephone() {
		return telephone;
	}
	void set_description(String des) {
		description = des;
		setDescription = true;
	}

	String get_description() {
		return description;
	}

	void set_link(String link) {
		this.link = link;
		setLink = true;
	}

	String get_link() {
		return link;
	}

	void set_title(String tit) {
		title = tit;
		setTitle = true;
	}

	String get_title() {
		return title;
	}
	
	void set_addr(String addr) {
		address = addr;
		setAddr = true;
	}

	String get_addr() {
		return address;
	}

	/**
	 * Builds the HTML table fragment sent to InformationView: a first cell from title and link,
	 * then cells for description, telephone and address.
	 */
	public String toString() {
		String item_format = "<TR><br><TD>%s</TD><br><TD>%s</TD></TR><TR><br><TD>%s</TD></TR><TR><br><TD>%s</TD></TR>";
		String data = null;
		
		// With both present, the result is a link with the title as its text; with only a link, a
		// link labelled "unknow"; with only a title, the plain title.
		if((this.title == null) || (this.link == null)) { // one is missing; with neither, nothing is shown
			if ((this.title == null) && this.link != null){
				if(this.title == null || this.link != null) {
					data = "<a href=\"" + this.link + "\">unknow</a>";
				}
			} else {
				// Reached when link is null: gives the title if present, otherwise an empty
				// string.
				data = (this.title == null) ? "" : this.title;
			}
		} else
			data = "<a href=\"" + this.link + "\">" + this.title + "</a>";
		
			
		return String.format(item_format, 
				data, 
				(this.setDescription) ? this.description :  "",
				(this.setTel) ? this.telephone :  "",
				(this.setAddr) ? this.address : ""
				
				);
	}
}
