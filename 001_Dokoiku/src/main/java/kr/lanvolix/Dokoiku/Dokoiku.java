/*
 * Shows a map with a search box and a result list. Pressing the search button fetches XML from uri
 * plus the URL-encoded query on a background thread. Then, on the UI thread, ParseResults turns
 * each item element into an Information in searchList, fillData lists their titles and
 * fillPosition marks the first result on the map. The map's overlay list keeps the user marker
 * added in onCreate at index 0, and every later entry is a search marker that fillPosition clears
 * first. Long-pressing a row starts InformationView with that row's HTML summary from
 * Information.toString.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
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

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The activity is its own listener for the button and for both kinds of list click, so onClick
 * switches on the view id.
 */
public class Dokoiku extends MapActivity  implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, View.OnClickListener
{

	private EditText search_edit;	// 검색엣지트url=http://openapi.naver.com/search?key=검색엔진API키&target=local&start=1&display=10&query=
	private ListView search_list;
	private Button confirm_button;
	private MapView map;

	private static int m_listState;
	private static final int LONG_CLICK = 1;
	private static final int SHORT_CLICK = 2;
	private String currentResultHtml;

	private Bitmap bmpUser, bmpPosition, bmpHotPosition;
	private List<Overlay> PositionList;

	/**
	 * The dokoiku.uri system property can replace the default. onClick appends the URL-encoded
	 * query directly, so the value must end with the query parameter name and its equals sign.
	 */
	String uri = System.getProperty("dokoiku.uri", "http://openapi.naver.com/search?key=YOUR_NAVER_API_KEY&target=local&start=1&display=10&query=");
	List<Information> rows;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dokoiku);
        
        search_edit = (EditText) findViewById(R.id.input_edit);
        confirm_button = (Button)findViewById(R.id.search_button);
        search_list = (ListView)findViewById(R.id.main_list);
        map = (MapView)findViewById(R.id.mapview);
        
        MapController mapControl = map.getController();
        // Starts at zoom 8, centred on the same point where the user marker is placed below;
        // GeoPoint takes latitude then longitude in millionths of a degree.
        mapControl.setZoom(8);
        mapControl.setCenter( new GeoPoint(37529863, 126814262));
        
        // The map's zoom buttons get full-size layout params and bottom-centre gravity before
        // being added as a child of the map view.
        ZoomControls zc = (ZoomControls) map.getZoomControls();
        zc.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT) );
        zc.setGravity( Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM );
        map.addView( zc );
        
        // 현재 사용자 위치 표시
        bmpUser = BitmapFactory.decodeResource( getResources(), R.drawable.user );
        
        // 추천 맛집 위치 표시
        bmpHotPosition = BitmapFactory.decodeResource( getResources(), R.drawable.hot_position );
        
        // 검색 위치 표시
        bmpPosition = BitmapFactory.decodeResource( getResources(), R.drawable.position );
        // getOverlays returns the map's live overlay list, so adding to it puts a marker on the
        // map. fillPosition keeps index 0, the user marker added next, and clears the rest.
        PositionList = map.getOverlays();
        myHomeOverlay overlay = new myHomeOverlay( bmpUser, new GeoPoint( 37529863, 126814262 ) );
        PositionList.add(overlay );
        
        confirm_button.setOnClickListener(this);
        
        search_list.setOnItemClickListener(this);
        search_list.setOnItemLongClickListener(this);
        
        currentResultHtml = null;
        
    }
	
	// 짧게 누른 경우 상태만 기록한다.
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		m_listState = SHORT_CLICK;
	}

	// 길게 누를 경우 상세 화면이 열리고 네이버 검색 결과 정보를 보여 주게 된다.
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id)
	{
		Intent i = new Intent(this, InformationView.class);
		// position indexes searchList directly because fillData builds the adapter rows in
		// searchList's order. The extra carries the escaped HTML from Information.toString under
		// the key wow.
		i.putExtra("wow", searchList.get(position).toString() );
		
		startActivity(i);
		setResult(RESULT_OK);
		
		m_listState = LONG_CLICK;
		// Returning false leaves the long press unconsumed.
		return false;
	}
	
	/**
	 * Null until the first search finishes. After that, ParseResults clears and refills this same
	 * list, and the failure path replaces it with an empty one; both run on the UI thread.
	 */
	LinkedList<Information> searchList = null;
	// ListView 출력
	private void fillData()
	{
		// Before any search there is nothing to show, and the list keeps whatever adapter it had.
		if (searchList == null)
		{
			return;
		}

		List<String> items = new ArrayList<String>();
		for (int i = 0; i < searchList.size(); i++)
		{
			items.add(searchList.get(i).get_title() );
		}
		// Each search builds a new adapter from the titles, so rows match searchList index for
		// index.
		ArrayAdapter<String> members = new ArrayAdapter<String>(this, 
					R.layout.rowdata, items);
		
		search_list.setAdapter(members);
	}

	@Override
	public void onClick(View v)
	{
		switch( v.getId() )
		{
			case R.id.search_button:
				// 검색 요청은 UI 스레드를 막지 않도록 다른 스레드에서 하고, 결과는 UI 스레드에서 보여 준다.
				final String query = search_edit.getText().toString();
				// The query is read on the UI thread before the worker starts, so the worker only
				// uses the captured string.
				new Thread(new Runnable()
				{
					public void run()
					{
						GetNaverOpenApi api = new GetNaverOpenApi();
						String answer = null;	// 요청이 실패하면 이전 결과를 다시 쓰지 않는다.
						try
						{
							// Encoding turns spaces and non-ASCII text into escapes, so a query
							// such as a b is sent as a+b.
							answer = api.Getter( uri + URLEncoder.encode( query, "UTF-8" ) );
						}
						catch (IllegalStateException e)
						{
							e.printStackTrace();
						}
						catch (ClientProtocolException e)
						{
							e.printStackTrace();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
						// Copied to a final local so the UI-thread runnable can capture it.
						final String result = answer;
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								currentResultHtml = result;
								try
								{
									// If the request threw, result is null and getBytes in
									// ParseResults throws. If the server answered with a status
									// other than 200, result is the message text from Getter,
									// which is not XML and fails to parse. Both cases reach the
									// catch below.
									ParseResults( currentResultHtml);
								}
								catch( Exception e)
								{
									e.printStackTrace();
									// 검색 실패: 이전 결과를 지우고 알린다.
									searchList = new LinkedList<Information>();
									Toast.makeText(Dokoiku.this, "검색 실패", Toast.LENGTH_SHORT).show();
								}
								// Both run even after a failure, so the emptied list clears the
								// rows and the previous search marker.
								fillData();
								fillPosition();
							}
						});
					}
				}).start();
				break;
		}
	}

	// 검색한 장소 표시
	private void fillPosition()
	{
		// 이전 검색의 표시는 지운다. (첫 번째는 사용자 위치)
		PositionList.subList(1, PositionList.size()).clear();
		// Clearing from index 1 needs the user marker from onCreate to still be at index 0;
		// invalidate redraws the map without the removed markers.
		map.invalidate();
		// 좌표가 없는 결과는 표시하지 않는다.
		if (searchList == null || searchList.isEmpty() || searchList.get(0).get_mapX() == null || searchList.get(0).get_mapY() == null)
		{
			return;
		}
		// Only the first result gets a marker. Each raw coordinate is scaled by its own factor and
		// the cast truncates toward zero, so a mapx of 1000 gives (int)429629.236168, that is
		// 429629. parseInt needs whole-number text with no spaces or decimal point.
		int x = (int)(429.629236168*Integer.parseInt( searchList.get(0).get_mapX()) );
		int y = (int)(68.463271754*Integer.parseInt( searchList.get(0).get_mapY()) );
		// GeoPoint takes latitude first, so the scaled y comes before x.
		myHomeOverlay overlay = new myHomeOverlay( bmpPosition, new GeoPoint( y, x ));
        PositionList.add( overlay );		
	}
	
	/**
	 * Joins only the direct text children of n, skipping child elements and CDATA sections. For
	 * example, <title>A<b>B</b>C</title> returns AC, and a node with no text children gives an
	 * empty string.
	 */
	private String ExtractTextValue(Node n)
	{
		NodeList nList = n.getChildNodes();
		int nCount = nList.getLength();
		StringBuffer Result = new StringBuffer();
		for(int i=0; i<nCount; i++)
		{
			Node sub = nList.item(i);
			if (sub.getNodeType() == Node.TEXT_NODE)
			{
				Result.append( sub.getNodeValue() );
			}
		}
		return Result.toString();
	}
	
	/**
	 * Parses the whole response as XML and rebuilds searchList with one Information per item
	 * element, in document order. A malformed document fails at parse, before searchList is
	 * touched, and a successful call returns true.
	 */
	private boolean ParseResults(String XmlResult) throws Exception
	{
		ByteArrayInputStream ins = new ByteArrayInputStream(XmlResult.getBytes() );
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ins);
		// getElementsByTagName searches the whole tree, so item elements are found at any depth.
		NodeList nList = doc.getElementsByTagName("item");
		int item_length = nList.getLength();
		
		if( searchList != null )
		{
			searchList.clear();
		}
		else
		{
			searchList = new LinkedList<Information>();
		}
		
		for(int i=0; i < item_length; i++)
		{
			Node item = nList.item(i);
			Information info = new Information();
			// 리스크 검색 결과 하나에 대한 처리는 모두 여기서 해준다.
	
			NodeList cList = item.getChildNodes();
			int sub_length = cList.getLength();
			for (int j=0; j < sub_length; j++)
			{
				// Each child element is matched by name against the seven known tags. Unknown
				// names are ignored, and a repeated tag overwrites the earlier value.
				Node sub = cList.item(j);
				// 내용이 비어 있는 태그는 건너뛴다.
				if (sub.getNodeType() == Node.ELEMENT_NODE && sub.getFirstChild() != null)
				{
					// title tag
					if(sub.getNodeName().equals("title") && sub.getFirstChild().getNodeType()==Node.TEXT_NODE )
					{
						// A tag is read only when its first node is text, so a title that starts
						// with a child element such as <b> is skipped even if it contains text.
						info.set_title(ExtractTextValue(sub) );
						Log.d("====== Naver open api  =======", "title: " + ExtractTextValue(sub) );
					}
					// link tag
					else if(sub.getNodeName().equals("link") && sub.getFirstChild().getNodeType()==Node.TEXT_NODE )
					{
						info.set_link(ExtractTextValue(sub) );
						Log.d("====== Naver open api  =======", "Link : " + ExtractTextValue(sub) );
					}
					// description tag
					else if(sub.getNodeName().equals("description") && sub.getFirstChild().getNodeType()==Node.TEXT_NODE )
					{
						info.set_description( ExtractTextValue(sub) );
						Log.d("====== Naver open api  =======", "description : " + ExtractTextValue(sub) );
					}
					// telephone tag
					else if(sub.getNodeName().equals("telephone") && sub.getFirstChild().getNodeType()==Node.TEXT_NODE )
					{
						info.set_telephone( ExtractTextValue(sub) );
						Log.d("====== Naver open api  =======", "telephone : " + ExtractTextValue(sub) );
					}
					// address tag
					else if(sub.getNodeName().equals("address") && sub.getFirstChild().getNodeType()==Node.TEXT_NODE )
					{
						info.set_addr( ExtractTextValue(sub) );
						Log.d("====== Naver open api  =======", "address : " + ExtractTextValue(sub) );
					}
					// mapX tag
					else if(sub.getNodeName().equals("mapx") && sub.getFirstChild().getNodeType()==Node.TEXT_NODE )
					{
						// Coordinates are stored as raw text; fillPosition converts them to
						// numbers.
						info.set_mapX( ExtractTextValue(sub) );
						Log.d("====== Naver open api  =======", "mapX : " + ExtractTextValue(sub) );
					}
					// mapY tag
					else if(sub.getNodeName().equals("mapy") && sub.getFirstChild().getNodeType()==Node.TEXT_NODE )
					{
						info.set_mapY( ExtractTextValue(sub) );
						Log.d("====== Naver open api  =======", "mapY : " + ExtractTextValue(sub) );
					}
				}
			}
			// Added even when no tag matched, so every item element produces one entry, possibly
			// with a null title.
			searchList.add(info);
		}
	
		return true;
	}

	/**
	 * MapActivity requires this; false tells it no route is being displayed.
	 */
	protected boolean isRouteDisplayed()
    {
        return false;
    }
    
	/**
	 * Draws a bitmap at a fixed map coordinate; it is used both for the user marker and for the
	 * search marker.
	 */
	private class myHomeOverlay extends Overlay 
    {
		private final Bitmap bmp;  //전달받을 그림.
        private final GeoPoint gpoint;  //전달받을 좌표..

        public myHomeOverlay (Bitmap bmp, GeoPoint gp) 
        {
                this.bmp = bmp;
                gpoint = gp;
        }

        public void draw (Canvas canvas, MapView mapView, boolean shadow) 
        {
            Projection pro = mapView.getProjection();
            Point p = pro.toPixels(gpoint, null);
            // The projection converts the coordinate to screen pixels on every draw, so the marker
            // follows panning and zooming. The bitmap's top-left corner, not its centre, lands on
            // the point, and it is drawn in both the shadow and normal passes.
            canvas.drawBitmap(bmp, p.x, p.y, null);
        }
    }
}
