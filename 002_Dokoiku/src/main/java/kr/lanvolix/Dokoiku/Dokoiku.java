/*
 * Runs a map screen that sends the typed query to a local-search web service, parses the XML reply
 * into Information items, lists their titles and marks the first result on the map. A search click
 * starts a background thread that fetches the reply through GetNaverOpenApi and hands it back to
 * the UI thread. There, ParseResults refills searchList, and fillData and fillPosition redraw the
 * list and the marker from it. searchList is the shared state: list positions match its indices,
 * so a long click opens InformationView with the matching item's HTML row. The map's overlay list
 * keeps the user marker at index 0, and fillPosition relies on that when it clears old result
 * markers.
 */
package kr.lanvolix.Dokoiku;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Dokoiku extends MapActivity implements OnItemLongClickListener, OnItemClickListener, OnClickListener {
	private ListView search_list;
	private EditText search_edit;
	private Button confirm_button;
	private MapView map;
	
	/**
	 * Marker images are decoded once in onCreate; bmpUser draws the home marker and bmpPosition
	 * draws the search-result marker.
	 */
	private Bitmap bmpUser, bmpHotPosition, bmpPosition;
	/**
	 * The MapView's own overlay list, not a copy, so adding or removing here changes what the map
	 * draws; index 0 holds the home marker.
	 */
	private List<Overlay> PositionList;
	
	private static int m_listState;
	private final static int LONG_CLICK=1;
	private final static int SHORT_CLICK=2;
	
	List<Information> rows;
	/**
	 * Search request prefix, which the dokoiku.uri system property can override; onClick appends
	 * the URL-encoded query straight onto its end, so the prefix has to end with the query
	 * parameter name and its equals sign.
	 */
	String uri = System.getProperty("dokoiku.uri", "http://openapi.naver.com/search?key=YOUR_API_KEY&target=local&start=1&display=10&query=");
	
	
	/**
	 * Results of the latest search, in reply order; null until the first search, then cleared and
	 * refilled by ParseResults or replaced by an empty list on failure. Only touched on the UI
	 * thread.
	 */
	LinkedList<Information> searchList = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dokoiku);
		
		search_edit=(EditText)findViewById(R.id.input_edit);
		confirm_button=(Button)findViewById(R.id.search_button);
		search_list=(ListView)findViewById(R.id.main_list);
		
		map=(MapView)findViewById(R.id.mapview);
		MapController mapControl = map.getController();
		mapControl.setZoom(8);
		// The map starts at zoom level 8, centred on the same point where the home marker is
		// placed below.
		mapControl.setCenter(new GeoPoint(37529863, 126814262));
		ZoomControls zc=(ZoomControls)map.getZoomControls();
		// The zoom controls fill the map view and are pinned to its bottom centre by gravity.
		zc.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		zc.setGravity(Gravity.BOTTOM|Gravity.CENTER);
		map.addView(zc);
		
		bmpUser = BitmapFactory.decodeResource(getResources(), R.drawable.user);
		bmpHotPosition = BitmapFactory.decodeResource(getResources(), R.drawable.hot_position);
		bmpPosition = BitmapFactory.decodeResource(getResources(), R.drawable.position);
		
		PositionList=map.getOverlays();
		// Added first, so it stays at index 0 of the overlays; fillPosition clears everything
		// after it.
		myHomeOverlay overlay = new myHomeOverlay(bmpUser, new GeoPoint(37529863, 126814262));
		PositionList.add(overlay);
		
		confirm_button.setOnClickListener(this);
		search_list.setOnItemClickListener(this);
		search_list.setOnItemLongClickListener(this);
		
		currentResultHtml = null;
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		m_listState=SHORT_CLICK;

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
			long id) {
		// Passes the item's toString HTML row under the extra key "wow"; position indexes
		// searchList directly because fillData built the adapter from it in the same order.
		Intent intent = new Intent(this, InformationView.class);
		intent.putExtra("wow", searchList.get(position).toString() );
		startActivity(intent);
		setResult(RESULT_OK);
		m_listState=LONG_CLICK;
		// Returning false leaves the long click unconsumed.
		return false;
	}
	
	/**
	 * Rebuilds the adapter from scratch on each call, one row per searchList entry showing its
	 * title; a null searchList leaves the current list as it was.
	 */
	private void fillData() {
		if (searchList == null) {
			return;
		}
		List<String> items=new ArrayList<String>();
		for(int i=0;i<searchList.size();i++) {
			items.add(searchList.get(i).get_title());
		}
		ArrayAdapter<String> members=new ArrayAdapter<String>(this, R.layout.rowdata, items);
		search_list.setAdapter(members);
	}
	
	/**
	 * Last raw reply from the server, or null when the request failed; written only on the UI
	 * thread.
	 */
	private String currentResultHtml; 

	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.search_button:
			// ask the server off the UI thread, show the answer on it
			final String query = search_edit.getText().toString();
			new Thread(new Runnable() {
				public void run() {
					GetNaverOpenApi api = new GetNaverOpenApi();
					String answer = null; // a failed request does not reuse the last answer
					try {
						// The query is URL-encoded as UTF-8 before it is appended. Any of the
						// exceptions caught below leaves answer null.
						answer = api.Getter(uri + URLEncoder.encode(query, "UTF-8"));
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					final String result = answer;
					// Parsing and view updates are posted back to the UI thread; the worker thread
					// never touches search_list or the map.
					runOnUiThread(new Runnable() {
						public void run() {
							currentResultHtml = result;
							try {
								// A null answer makes ParseResults fail on getBytes, and a non-200
								// reply is an error message rather than XML, so both cases land in
								// the catch below and end with an empty list.
								ParseResults(currentResultHtml);
							} catch (Exception e) {
								e.printStackTrace();
								// the search failed: drop the old results and say so
								searchList = new LinkedList<Information>();
								Toast.makeText(Dokoiku.this, "검색 실패", Toast.LENGTH_SHORT).show();
							}
							// Runs after both success and failure, so the list and the marker
							// always reflect searchList.
							fillData();
							fillPosition();
						}
					});
				}
			}).start();
			break;
		}
		
	}
	private void fillPosition() {
		// only the first search result gets a marker, in place of the last search's (the first overlay is the user)
		PositionList.subList(1, PositionList.size()).clear();
		// Redraws now so that removed markers vanish even when no new one is added below.
		map.invalidate();
		// a result without coordinates gets none
		if (searchList == null || searchList.isEmpty() || searchList.get(0).get_mapX() == null || searchList.get(0).get_mapY() == null) {
			return;
		}
		// Scales the item's integer mapx and mapy strings by fixed factors into the integers
		// GeoPoint takes. For example, mapx 300000 gives 300000 × 429.629236168 ≈ 128888770.85,
		// which the cast truncates to 128888770.
		int x=(int) (Integer.parseInt(searchList.get(0).get_mapX())*429.629236168);
		int y=(int) (Integer.parseInt(searchList.get(0).get_mapY())*68.463271754);
		
		// GeoPoint takes latitude first, so y is passed before x.
		myHomeOverlay overlay = new myHomeOverlay(bmpPosition, new GeoPoint(y, x));
		PositionList.add(overlay);
	}
	
	/**
	 * Joins the text of the direct text-node children only; nested elements, entity references and
	 * other node types add nothing, so <title>A<b>B</b>C</title> yields "AC".
	 */
	private String ExtractTextValue(Node n) {

		NodeList nList = n.getChildNodes();
		int nCount = nList.getLength();
		StringBuffer Result = new StringBuffer();

		for (int i = 0; i < nCount; i++) {
			Node sub = nList.item(i);
			switch (sub.getNodeType()) {
			case Node.TEXT_NODE:
				Result.append(sub.getNodeValue());
				break;
			default:
			// The default case falls through into this one; both skip the node.
			case Node.ENTITY_REFERENCE_NODE:
				break;
			}
		}

		return Result.toString();

	}

	/**
	 * Rebuilds searchList from every <item> element in the reply, one Information per item even
	 * when none of its fields match. It returns true only on success; malformed XML or a null
	 * argument throws instead, and the caller handles it.
	 */
	private boolean ParseResults(String XmlResult) throws Exception {

		// getBytes uses the platform default charset.
		ByteArrayInputStream ins = new ByteArrayInputStream(
				XmlResult.getBytes());
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// Rejecting DOCTYPE declarations keeps the parser from reading DTDs or expanding
			// declared entities; if the factory does not know the feature, parsing goes on without
			// it.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// the platform parser does not support this feature
		}
		DocumentBuilder db = dbf.newDocumentBuilder();
		org.w3c.dom.Document doc = db.parse(ins);
		NodeList nList = doc.getElementsByTagName("item");
		int item_length = nList.getLength();
		// Clearing happens only after the parse succeeded, so a parse error leaves the earlier
		// list in place for the caller to replace.
		if (searchList != null) {
			// clear before fill
			searchList.clear();
		} else {
			searchList = new LinkedList<Information>();
		}
		for (int i = 0; i < item_length; ++i) {

			Node item = nList.item(i); // item 노드를 얻음
			Information info = new Information();
			NodeList cList = item.getChildNodes(); // 자식 노드 목록을 얻음
			int sub_length = cList.getLength();
			for (int j = 0; j < sub_length; ++j) {

				Node sub = cList.item(j); // sub 항목 하나

				// check sub item, if it is element then get text (empty tags are skipped)
				if (sub.getNodeType() == Node.ELEMENT_NODE && sub.getFirstChild() != null) {
					// A field is taken only when the element's first child is a text node, so an
					// element that starts with CDATA or a child element leaves that field null.
					if (sub.getNodeName().equals("title")
							&& sub.getFirstChild().getNodeType() == Node.TEXT_NODE) {
						info.set_title(ExtractTextValue(sub));
						// The value is extracted a second time just for the debug log.
						Log.d("====== Naver open api  =======", "title: "
								+ ExtractTextValue(sub));
					} else if (sub.getNodeName().equals("link")
							&& sub.getFirstChild().getNodeType() == Node.TEXT_NODE) {
						info.set_link(ExtractTextValue(sub));
						Log.d("====== Naver open api  =======", "Link : "
								+ ExtractTextValue(sub));
					} else if (sub.getNodeName().equals("description")
							&& sub.getFirstChild().getNodeType() == Node.TEXT_NODE) {
						info.set_description(ExtractTextValue(sub));
						Log.d("====== Naver open api  =======",
								"description : " + ExtractTextValue(sub));
					} else if (sub.getNodeName().equals("telephone")
							&& sub.getFirstChild().getNodeType() == Node.TEXT_NODE) {
						info.set_telephone(ExtractTextValue(sub));
						Log.d("====== Naver open api  =======", "telephone : "
								+ ExtractTextValue(sub));
					} else if (sub.getNodeName().equals("address")
							&& sub.getFirstChild().getNodeType() == Node.TEXT_NODE) {
						info.set_addr(ExtractTextValue(sub));
						Log.d("====== Naver open api  =======", "address : "
								+ ExtractTextValue(sub));
					} else if (sub.getNodeName().equals("mapx")
							&& sub.getFirstChild().getNodeType() == Node.TEXT_NODE) {
						info.set_mapX(ExtractTextValue(sub));
						Log.d("====== Naver open api  =======", "mapX : "
								+ ExtractTextValue(sub));
					} else if (sub.getNodeName().equals("mapy")
							&& sub.getFirstChild().getNodeType() == Node.TEXT_NODE) {
						info.set_mapY(ExtractTextValue(sub));
						Log.d("====== Naver open api  =======", "mapY : "
								+ ExtractTextValue(sub));
					}

				}
			}
			// Added even if no field was set, which keeps list positions in step with the reply's
			// items.
			searchList.add(info);
		} // for()

		return true;
	}

	/**
	 * Draws one bitmap at a fixed geographic point; it serves as both the home marker and the
	 * search-result marker.
	 */
	private class myHomeOverlay extends Overlay {
		private final GeoPoint gpoint;
		private final Bitmap bmp;

		public myHomeOverlay(Bitmap bmp, GeoPoint gp) {
			this.bmp = bmp;
			this.gpoint = gp;
		}


		  public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			  
		      Projection pro = mapView.getProjection();
		      // The projection converts the point to screen pixels for the current pan and zoom,
		      // so the marker follows the map on every redraw.
		      Point p = pro.toPixels(this.gpoint, null);
		      // The bitmap's top-left corner sits on the point, so the image extends right and
		      // down from it; shadow is ignored, so it is drawn in both passes.
		      canvas.drawBitmap(bmp, p.x, p.y, null);
		      
		  }
	}
	
}
