package no.vg.pluss.services.domain.homescreen;

import java.util.List;

/**
 * A homescreen can be written from top to bottom in the HomeViewInfos
 * 
 */
public class HomeScreen {

	/**
	 * Kept in the order given, top to bottom, as the screen is laid out.
	 */
	List<HomeViewInfo> homeViewInfos;
	private String lastModifiedtimestamp;

	/**
	 * The list is stored as passed, not copied; later changes to it show here.
	 */
	public HomeScreen(List<HomeViewInfo> homeViewinfos) {
		this.homeViewInfos = homeViewinfos;
	}

	public List<HomeViewInfo> getHomeViewInfos() {
		return homeViewInfos;
	}

	public String getLastModifiedtimestamp() {
		return lastModifiedtimestamp;
	}

	public void setLastModifiedtimestamp(String lastModifiedtimestamp) {
		this.lastModifiedtimestamp = lastModifiedtimestamp;
	}

}
