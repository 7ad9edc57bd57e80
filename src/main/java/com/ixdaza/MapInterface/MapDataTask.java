package com.ixdaza.MapInterface;

/**
 * Held by mapIndex.mapDataTask; mapIndex.onCreate and MoreActivity.onCreate only construct it.
 */
final class MapDataTask {
}
