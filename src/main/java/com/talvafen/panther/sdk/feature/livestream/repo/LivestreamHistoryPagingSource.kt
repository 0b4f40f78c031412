/*
 * Loads pages of livestream history for one playlist from the REST API, for use with the Paging
 * library. The page key is a URL string: the first load builds one from the playlist id and page
 * size, and later loads use the next and previous links from the previous response. A 401 reply
 * triggers one token refresh and, if that succeeds, one retry of the same URL. Failed replies and
 * thrown exceptions both become LoadResult.Error. The class also has helpers that insert ad
 * placeholder rows and read a page number from a URL.
 */
package com.talvafen.panther.sdk.feature.livestream.repo

import android.net.Uri
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.talvafen.commons.api.endpoint.BALEndPoints
import com.talvafen.commons.rest.BALNetworkModule
import com.talvafen.commons.rest.BALRestErrorManager
import com.talvafen.commons.rest.Success
import com.talvafen.panther.sdk.BALPlayer
import com.talvafen.panther.sdk.feature.livestream.model.LivestreamHistoryItem
import com.talvafen.panther.sdk.feature.livestream.model.LivestreamHistoryResponse
import com.talvafen.panther.sdk.feature.login.rest.LoginRepository
import com.talvafen.panther.sdk.feature.playlist.PlayList
import com.talvafen.panther.sdk.managers.BALAppodealManager
import retrofit2.Response

class LivestreamHistoryPagingSource(
    val playlistId: Int = 0
) : PagingSource<String, LivestreamHistoryItem>() {

    /**
     * Returning null means a refresh always restarts from the first page URL instead of resuming
     * near the scroll position.
     */
    override fun getRefreshKey(state: PagingState<String, LivestreamHistoryItem>): String? = null

    override suspend fun load(
        params: LoadParams<String>
    ): LoadResult<String, LivestreamHistoryItem> {
        return try {
            // A null key means the initial load, so the URL is built here with PAGE_SIZE, which
            // asks for 20 items per page.
            val pageUrl = params.key ?: "${BALEndPoints.appGroup}/playlist/${playlistId}/live-stream-history?page_size=${PAGE_SIZE}"

            var response = playListApi.getLivestreamHistoryPagination(pageUrl)
            // The retry happens only when the refresh returns Success; on any other result the
            // original 401 response falls through to the error branch.
            if (response.code() == 401) {
                // refresh token
                when (LoginRepository.getInstance().refreshToken()) {
                    is Success<*> -> response = playListApi.getLivestreamHistoryPagination(pageUrl)
                    else -> {}
                }
            }

            if (response.isSuccessful && response.body() != null) {
                val livestreamHistoryRes = response.body()!!

                // Return result
                LoadResult.Page(
                    data = livestreamHistoryRes.results,
                    prevKey = livestreamHistoryRes.previous,
                    nextKey = livestreamHistoryRes.next
                )
            } else {
                // A non-successful reply, or a successful one with a null body, becomes an error
                // whose message comes from BALRestErrorManager.
                LoadResult.Error(throwable = Exception(toErrorMessage(response)))
            }
        } catch (e: Exception) {
            // Network, refresh or parsing exceptions are reported to the pager as a load error
            // instead of being thrown.
            LoadResult.Error(throwable = e)
        }
    }


    // Inserts ad placeholder items into the livestream history results when ads are enabled
    private fun toListWithAds(
        resData: LivestreamHistoryResponse,
        topHowMany: Int,
        distance: Int
    ): List<LivestreamHistoryItem> {

        val resultHistoryItem: List<LivestreamHistoryItem>

        // The cast needs results to be an ArrayList at runtime, and the factory lambda turns each
        // ad slot into an item flagged isAdmobForm.
        if (BALAppodealManager.isAdEnabled) {
            //show ads
            resultHistoryItem = BALAppodealManager.generateListWithAds(
                resData.results as ArrayList<LivestreamHistoryItem>,
                { isNativeAd: String, placementId: String, _: String ->
                    LivestreamHistoryItem(isAdmobForm = true)
                },
                topHowMany,
                distance
            )
        } else {
            resultHistoryItem = resData.results
        }

        return resultHistoryItem

    }

    companion object {
        const val PREFETCH_SIZE = 5
        const val PAGE_SIZE = 20
    }

    /**
     * Which Retrofit instance is used depends on the payment flag, and a null paymentAllowed
     * counts as false.
     */
    private val playListApi: PlayList = BALNetworkModule
        .getRetrofitInstance(BALPlayer.paymentAllowed?.isPaymentAllowed == true)
        .create(PlayList::class.java)

    fun toErrorMessage(response: Response<LivestreamHistoryResponse>): String {
        return BALRestErrorManager.getInstance().handleError(response, true)
    }

    /**
     * For example, a URL ending in "?page=3" gives 3, and a URL with no page parameter gives 1; a
     * non-numeric value throws NumberFormatException.
     */
    private fun parsePageNumber(url: String): Int {
        val page: String? = Uri.parse(url).getQueryParameter("page")
        return page?.toInt() ?: 1
    }

}
