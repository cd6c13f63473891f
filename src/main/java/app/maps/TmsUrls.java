package app.maps;

/**
 * tileUrl 로 TMS 경로를 만든다.
 * 
 *
 */
public class TmsUrls {
	
	/**
	 * Appends /tms/ to the tile URL, so x becomes x/tms/.
	 */
	public static void buildTmsUrl(String tileUrl){
		String	baseTmsUrl = tileUrl + "/tms/";
	}
}
