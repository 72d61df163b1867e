/*
 * Hands out pooled objects through acquire and takes them back through release, with one pool
 * entry kept per key. The acquire, release and hasRoom methods are synchronized on the instance.
 * On a key's first release, release creates an entry for it. If the map already holds maxPools
 * entries, release first removes one, chosen by the configured policy. PoolStats records missing
 * and empty pools, creations, evictions and additions. Both acquire and release log a client event
 * through the pooled object's source and then call logState.
 */
package ads.pool;

import android.os.Parcelable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.concurrent.GuardedBy;

import sdk.mobile.client.core.api.runtime.RuntimeServices;

/*
 *  Keeps a bounded number of pools of ready objects, one pool per key. When a new pool is needed
 *  and the limit is reached, one pool is evicted according to the configured policy.
 */
public final class PoolCollection implements ObjectPool
{
    public PoolCollection(PoolConfig config)
    {
        // The map's initial capacity is poolSize, the per-key object limit, not maxPools.
        this.pools = new ConcurrentHashMap<PoolKey, PoolEntry>(config.poolSize);
        this.config = config;
        this.stats = new PoolStats();
    }

    @Override
    public final synchronized PooledObject<?> acquire(PoolKey key)
    {
        PooledObject<?> returned = null;
        // A null result means either that no pool exists for the key or that its pool gave nothing
        // back; only the stats tell the two cases apart.
        PoolEntry entry = this.pools.get(key);

        if (entry != null)
        {
            returned = entry.getObject();
            if (returned == null)
            {
                this.stats.onPoolEmpty();
            }

            PoolMetadata mt = entry.getMetadata();
            // The event carries this entry's added and removed counts. It is logged only when an
            // object was taken, because the logger comes from that object's source.
            if (returned != null)
            {
                // Log the internal metrics when an object is taken from the pool
                ClientEventBuilder event = ClientEvent.newBuilder();
                EventMetadataBuilder metadata = EventMetadata.newBuilder();
                metadata.setStorageLocation(StorageLocation.IN_MEMORY);
                CacheDetailsBuilder details = CacheDetails.newBuilder();
                details.setAddedCount(mt.addedCount);
                details.setRemovedCount(mt.removedCount);
                metadata.setCacheDetails(details);
                event.setEventMetadata(metadata);
                returned.source.getEventLogger().logAcquired((ClientEvent) event.build());
            }

            logState();
        }
        else
        {
            this.stats.onPoolMissing();

            logState();
        }

        return returned;
    }

    @Override
    public final PoolConfig getConfig()
    {
        return this.config;
    }

    @Override
    public final synchronized boolean hasRoom(PoolKey key)
    {
        PoolEntry entry = this.pools.get(key);

        if (entry != null)
        {
            // false if the specific pool pointed to by the key is full
            return entry.getCount() < this.config.poolSize;
        }

        // true if there is no pool for this key yet (and hence room)
        return true;
    }

    @Override
    @Deprecated
    public final PoolKey createKey(AdRequestInfo adRequest, String adUnitId, AdSizeInfo size)
    {
        // The current screen width in pixels is part of the key, so the same request at different
        // widths maps to different pools.
        int width = new DeviceMetrics(this.config.context).getMetrics().widthPixels;

        return new PoolKeyImpl(adRequest, adUnitId, width, this.config.keyTag, size);
    }

    @Override
    public final synchronized boolean release(PoolKey key, PooledObject<?> object)
    {
        PoolEntry entry = this.pools.get(key);
        // The use time is stamped on the object before the add, whether or not the add succeeds.
        object.lastUsed = RuntimeServices.getClock().now();

        if (entry == null)
        {
            // The timeout is converted from seconds to milliseconds: for example, 30 seconds
            // becomes 30000.
            entry = new PoolEntry(this.config.poolSize, this.config.timeoutSeconds * 1000);
            PoolKey evicted = null;

            // Check if we need to evict a pool

            if (this.pools.size() == this.config.maxPools)
            {
                // Evict a pool using the selected policy
                // 1 = oldest created, 2 = least recently used, 3 = least used, otherwise none

                int policy = this.config.evictionPolicy;
                if (policy == 0)
                {
                    throw null;
                }

                // Each case scans the whole map for the smallest value using a strict less-than,
                // so among ties the first entry seen wins, and the map's iteration order is not
                // defined.
                switch (policy)
                {
                    case 1:
                        // Starting from the largest long lets the first entry become the
                        // candidate. For example, created times 500, 200 and 800 leave evicted on
                        // the key created at 200.
                        long created = Long.MAX_VALUE;

                        for (Map.Entry<PoolKey, PoolEntry> item : this.pools.entrySet())
                        {
                            if (item.getValue().getCreated() < created)
                            {
                                created = item.getValue().getCreated();
                                evicted = item.getKey();
                            }
                        }

                        if (evicted != null)
                        {
                            this.pools.remove(evicted);
                        }

                        break;
                    case 2:
                        // This is the same scan on last-use time, so the pool that was touched
                        // longest ago is removed.
                        long used = Long.MAX_VALUE;

                        for (Map.Entry<PoolKey, PoolEntry> item : this.pools.entrySet())
                        {
                            if (item.getValue().getLastUsed() < used)
                            {
                                used = item.getValue().getLastUsed();
                                evicted = item.getKey();
                            }
                        }

                        if (evicted != null)
                        {
                            this.pools.remove(evicted);
                        }

                        break;
                    case 3:
                        // This is the same scan on the int use count, so the pool with the fewest
                        // uses is removed.
                        int popular = Integer.MAX_VALUE;

                        for (Map.Entry<PoolKey, PoolEntry> item : this.pools.entrySet())
                        {
                            if (item.getValue().getUseCount() < popular)
                            {
                                popular = item.getValue().getUseCount();
                                evicted = item.getKey();
                            }
                        }

                        if (evicted != null)
                        {
                            this.pools.remove(evicted);
                        }

                        break;
                    default:
                        break;
                }

                // Counted only when a pool was removed; the 'none' policy removes nothing.
                if (evicted != null)
                {
                    this.stats.onPoolEvicted();
                }
            }

            // The new pool is inserted after any eviction, so an evicting release leaves the map
            // at maxPools entries.
            this.pools.put(key, entry);
            // We clearly have a new pool because otherwise we wouldn't be inside this if statement
            this.stats.onPoolCreated();
        }

        // The outcome of add is what release returns; the stats update and the event below are
        // recorded either way.
        boolean returned = entry.add(object);

        this.stats.onObjectAdded();

        // Log the internal metrics when an object is put into the pool
        PoolStatsSnapshot stats = this.stats.getSnapshot();
        // Unlike the event in acquire, this one carries the collection-wide created and evicted
        // totals from a stats snapshot, plus this entry's removed count.
        PoolMetadata mt = entry.getMetadata();
        ClientEventBuilder event = ClientEvent.newBuilder();
        EventMetadataBuilder metadata = EventMetadata.newBuilder();
        metadata.setStorageLocation(StorageLocation.IN_MEMORY);
        CacheEntryBuilder cacheEntry = CacheEntry.newBuilder();
        cacheEntry.setCreatedCount(stats.createdCount);
        cacheEntry.setEvictedCount(stats.evictedCount);
        cacheEntry.setRemovedCount(mt.removedCount);
        metadata.setCacheEntry(cacheEntry);
        event.setEventMetadata(metadata);
        object.source.getEventLogger().logReleased((ClientEvent) event.build());

        logState();

        return returned;
    }

    public final void logState()
    {
        Parcelable.Creator<PoolConfig> creator = PoolConfig.CREATOR;
        Flag<Boolean> flag = Flags.poolDebugLogging;
        // All of the string building below is skipped unless the debug flag is on.
        if (FlagStore.getInstance().getValue(flag).booleanValue())
        {
            StringBuilder sb = new StringBuilder();
            sb.append(this.config.name).append(" PoolCollection").append(this.stats.describe());

            int poolCount = 0;

            for (Map.Entry<PoolKey, PoolEntry> entry : this.pools.entrySet())
            {
                poolCount++;
                sb.append(poolCount).append(". ").append(entry.getValue());
                // Keys are shown by their hash code only.
                sb.append("#").append(entry.getKey().hashCode());
                sb.append("    ");

                // Filled and empty slots are drawn against poolSize: with poolSize 3 and one
                // object, the row reads [O][ ][ ].
                for (int i = 0; i < entry.getValue().getCount(); i++)
                {
                    sb.append("[O]");
                }

                for (int i = entry.getValue().getCount(); i < this.config.poolSize; i++)
                {
                    sb.append("[ ]");
                }

                sb.append("\n");
                sb.append(entry.getValue().describe());
                sb.append("\n");
            }

            // Unused pool slots are listed as bare numbers: with maxPools 4 and two pools, the
            // entries "3." and "4." follow.
            for (int i = poolCount; i < this.config.maxPools; i++)
            {
                sb.append(i + 1).append(".\n");
            }

            Logger.debug(sb.toString());
        }
    }

    /**
     * Writes happen inside synchronized methods. logState reads the map without the lock and
     * relies on the concurrent map's weakly consistent iteration, which does not throw when the
     * map changes during the loop.
     */
    @GuardedBy("this")
    public final ConcurrentHashMap<PoolKey, PoolEntry> pools;
    public final PoolConfig config;

    public final PoolStats stats;
}
