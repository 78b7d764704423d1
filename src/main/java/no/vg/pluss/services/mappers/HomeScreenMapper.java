/*
 * Turns parsed home screen data into a HomeScreen: map wraps mapHomeViews, which walks the main
 * home screen's views in order and builds one HomeViewInfo per view. Each view's items come from
 * its articles list followed by its editions list, and each item gets one image URL picked by view
 * type and list size.
 */
package no.vg.pluss.services.mappers;

import java.util.ArrayList;
import java.util.List;

import no.vg.pluss.services.dao.homescreen.HomeScreenData;
import no.vg.pluss.services.dao.homescreen.HomeScreenViewsData;
import no.vg.pluss.services.dao.homescreen.HomeScreenViewsData.HomeItemData;
import no.vg.pluss.services.domain.homescreen.HomeScreen;
import no.vg.pluss.services.domain.homescreen.HomeViewInfo;
import no.vg.pluss.services.domain.homescreen.HomeViewInfo.HomeScreenViewType;
import no.vg.pluss.services.domain.homescreen.HomeViewItem;
import no.vg.pluss.services.exceptions.ServiceException;

public class HomeScreenMapper {

	/**
	 * A null list adds nothing, and the size passed on for image choice is this list's own size,
	 * not the combined count.
	 */
	private void addArticleItems(List<HomeViewItem> homeViewItems, List<HomeItemData> myHomeItems, HomeScreenViewType type) {
		if (myHomeItems != null) {
			for (HomeItemData myHomeItem : myHomeItems) {
				homeViewItems.add(new HomeViewItem(myHomeItem.id, myHomeItem.updated, getImageForType(myHomeItem, type, myHomeItems.size())));
			}
		}

	}

	private List<HomeViewItem> createItemsList(HomeScreenViewsData view, HomeScreenViewType type) {
		// With neither list present, the view gets null items rather than an empty list.
		if (view.viewParams.articles == null && view.viewParams.editions == null) {
			return null;
		}

		List<HomeViewItem> homeViewItems = new ArrayList<HomeViewItem>();
		addArticleItems(homeViewItems, view.viewParams.articles, type);
		addArticleItems(homeViewItems, view.viewParams.editions, type);

		return homeViewItems;
	}

	/**
	 * count is used as an index into the item's image URLs; a missing image, a missing URL list or
	 * an index past the end yields an empty string.
	 */
	private String getImage(HomeItemData myHomeItem, int count) {
		if (myHomeItem.image != null && myHomeItem.image.urls != null) {
			if (count < myHomeItem.image.urls.size()) {
				return myHomeItem.image.urls.get(count).getUrl();
			}
		}
		return "";
	}

	private String getMoreButtonHref(HomeScreenViewsData view) {
		if (view.viewParams.moreButtonHref != null) {
			return view.viewParams.moreButtonHref.replace("///", "//");
		}
		return null;
	}

	private HomeScreenViewType getViewType(HomeScreenViewsData view) {
		HomeScreenViewType type;
		// Any view type string other than "articlecoverflow" is treated as ISSUE.
		if (view.viewType.equals("articlecoverflow")) {
			type = HomeScreenViewType.ARTICLE_COVERFLOW;
		} else {
			type = HomeScreenViewType.ISSUE;
		}
		return type;
	}

	private String getImageForType(HomeItemData myHomeItem, HomeScreenViewType type, int size) {
		// Coverflow views and lists of more than one item read index 2; only a single-item
		// non-coverflow list reads index 1, so a two-item ISSUE list reads urls.get(2).
		if (type == HomeScreenViewType.ARTICLE_COVERFLOW || size > LARGE_IMAGE_INDEX) {
			return getImage(myHomeItem, SMALL_IMAGE_INDEX);
		} else {
			return getImage(myHomeItem, LARGE_IMAGE_INDEX);
		}

	}

	private List<HomeViewInfo> mapHomeViews(HomeScreenData data) throws ServiceException {
		List<HomeViewInfo> homeViewInfos = new ArrayList<HomeViewInfo>();
		List<HomeScreenViewsData> views = data.homeScreens.mainHomeScreen.views;

		for (HomeScreenViewsData view : views) {
			// A view without header text fails the whole mapping, and no partial list is returned.
			if (view.viewParams.headerText == null) {
				throw new MapperException("HomeView Header is null");
			}
			HomeViewInfo homeViewInfo = new HomeViewInfo(view.viewParams.headerText);

			HomeScreenViewType type = getViewType(view);

			homeViewInfo.setHomeScreenViewType(type);
			homeViewInfo.setMoreButtonHref(getMoreButtonHref(view));
			homeViewInfo.setMoreButtonText(view.viewParams.moreButtonText);

			List<HomeViewItem> items = createItemsList(view, type);
			homeViewInfo.setHomeViewItems(items);
			homeViewInfos.add(homeViewInfo);
		}
		return homeViewInfos;
	}

	public HomeScreen map(HomeScreenData data, String lastModfied) throws ServiceException {
		HomeScreen homeScreen = new HomeScreen(mapHomeViews(data));
		homeScreen.setLastModifiedtimestamp(lastModfied);
		return homeScreen;
	}

	/**
	 * Also serves as the item-count threshold in getImageForType.
	 */
	private static final int LARGE_IMAGE_INDEX = 1;
	public static final int SMALL_IMAGE_INDEX = 2;
}
