package com.brareno.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 플랫폼 리스트 정보를 저장하는 모델 객체입니다.
 *
 * @param <T> the generic type
 */
public class PagingList<T> {

    /** 결과 정보를 담고 있는 리스트 */
    private List<T> list = null;

    /** 시작 지점 */
    private long start = 0;

    /** 다음 시작 지점 */
    private long next = 0;

    /** 전체 개수 */
    private long total = 0;

    /** 더 가져올 데이타가 있는지 유무 */
    @SerializedName("more") private boolean hasMore = false;
    
    /**
     * Returns null when hasMore is false. Otherwise it passes next and the span next - start, e.g.
     * start 20 and next 40 give PagingParam(40, 20).
     */
    public PagingParam nextPageParam() {
        if (hasMore)
            return new PagingParam(next, next - start);
        return null;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "PagingList [list=" + list + ", start=" + start + ", next=" + next + ", total=" + total + ", hasMore="
                + hasMore + "]";
    }

    /**
     * 결과 정보를 담고 있는 리스트를 반환합니다.
     * @return 결과 정보를 담고 있는 리스트
     */
    public List<T> getList() {
        return list;
    }

    /**
     * 다음 시작 지점을 반환합니다.
     * @return 다음 시작 지점
     */
    public long getNext() {
        return next;
    }

    /**
     * 시작 지점을 반환합니다.
     * @return 시작 지점
     */
    public long getStart() {
        return start;
    }

    /**
     * 전체 개수를 반환합니다.
     * @return 전체 개수
     */
    public long getTotal() {
        return total;
    }
    
    /**
     * Gson reads this from the JSON key more.
     */
    public boolean isHasMore() {
        return hasMore;
    }
}
