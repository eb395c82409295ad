/*
 * Keeps saved leaflets in two tables: one row per leaflet with its seller, validity and preview
 * path, and page rows that link a leafletId to saved page file paths. Saving downloads the preview
 * and pages through fileManip, inserts the rows, and marks the id in a CCurrentDownloads entry for
 * the duration; deleting removes the files and then the rows. Reads rebuild LeafletDetail objects
 * and attach pages with a second query per leaflet. Most methods catch every exception and return
 * null, false or 0 instead. close() should be called when done, since it closes the database held
 * through c.
 */
package cz.braletix.zlacnene.db;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.core.CCore;
import cz.braletix.zlacnene.core.CLeaflet.Leaflet;
import cz.braletix.zlacnene.core.CLeaflet.LeafletDetail;

/**
 * obsluha tabulek ArchivedLeaflet a ArchivedLeafletPages:
 */
public class CArchivedLeaflet
{
    public static final String TABLE_NAME = "ArchivedLeaflet";
    /**
     * leafletId is the key of the leaflet table and is also the column that links page rows to
     * their leaflet, so queries on PAGE_TABLE_NAME filter by TABLE_INDEX too.
     */
    public static final String TABLE_INDEX = "leafletId";

    public static final String PAGE_TABLE_NAME = "ArchivedLeafletPages";
    public static final String PAGE_TABLE_INDEX = "pageId";
    /**
     * Page paths are read back ordered by this column.
     */
    public static final String COLUMN_PAGEID = PAGE_TABLE_INDEX;
    public static final String COLUMN_PAGEPATH = "path";

    public CDb c;
    public CFileManip fileManip;
    Context              context;
    /**
     * Only getCorrectResource reads this instance; add and delete open their own CCurrentDownloads
     * and close it before returning.
     */
    private CCurrentDownloads currentDownloads;

    public CArchivedLeaflet(Context context)
    {
        this.context = context;
        // The page table is reached through the same c.sqlDb, although c is opened with the
        // leaflet table's name and key.
        c = new CDb(context, TABLE_NAME, TABLE_INDEX);
        fileManip = new CFileManip(context);
        currentDownloads = new CCurrentDownloads(context);
    }

    /**
     * Vrati pole vsech ulozenych letaku
     */
    public LeafletDetail[] getArchivedLeafletAll()
    {
        Cursor cursor;
        LeafletDetail[] result;

        try
        {
            // cteni tabulky
            cursor = c.sqlDb.query(TABLE_NAME, null, null, null, null, null, null);
            // An empty table yields null, not an empty array, so callers must check for null.
            if (cursor.getCount() == 0)
            {
                cursor.close();
                result = null;
            }
            else
            {
                cursor.moveToFirst();

                // naplneni daty
                result = new LeafletDetail[cursor.getCount()];
                for (int i = 0; i < result.length; i++)
                {
                    result[i] = new LeafletDetail();
                    // Column names are looked up for every row. If a name is missing from the
                    // schema, the getter throws, and the catch below discards every row read so
                    // far.
                    result[i].id = cursor.getInt(cursor.getColumnIndex(TABLE_INDEX));
                    result[i].image_url = cursor.getString(cursor.getColumnIndex("image_url"));
                    result[i].seller = cursor.getString(cursor.getColumnIndex("seller"));
                    result[i].seller_id = cursor.getInt(cursor.getColumnIndex("sellerId"));
                    result[i].valid = cursor.getString(cursor.getColumnIndex("valid"));
                    // This runs one more query per leaflet. pages stays null when the leaflet has
                    // no page rows.
                    result[i].pages = getArchivedLeafletPages(result[i].id);

                    cursor.moveToNext();
                } 
                cursor.close();
            }
        } 
        catch (Exception e)
        { 
            result = null; 
        }

        return result;
    }

    /**
     * Vrati informace o letaku urcenem id_leaflet.
     */
    public LeafletDetail getArchivedLeaflet(int id_leaflet)
    {
        LeafletDetail[] result;

        try
        {
            // The id is formatted with %d into the where clause, so the int needs no quoting.
            Cursor cursor = c.sqlDb.query(TABLE_NAME, null, String.format("%s=%d", TABLE_INDEX, id_leaflet), null, null, null, null);
            if (cursor.getCount() == 0)
            {
                cursor.close();
                CCore.debug("WARNING: getArchivedLeaflet(): Cursor count = 0");
                return null;
            }
            else
            {
                cursor.moveToFirst();

                // naplneni daty
                result = new LeafletDetail[1];
                result[0] = new LeafletDetail();
                // If several rows matched, each pass overwrites result[0], so the last row wins.
                do
                {
                    result[0].id = cursor.getInt(cursor.getColumnIndex(TABLE_INDEX));
                    result[0].image_url = cursor.getString(cursor.getColumnIndex("image_url"));
                    result[0].seller = cursor.getString(cursor.getColumnIndex("seller"));
                    result[0].seller_id = cursor.getInt(cursor.getColumnIndex("sellerId"));
                    result[0].valid = cursor.getString(cursor.getColumnIndex("valid"));
                    result[0].pages = getArchivedLeafletPages(id_leaflet);                    
                } while (cursor.moveToNext());
                cursor.close();
            }
        } 
        catch (Exception e) 
        { 
            CCore.debug("ERROR: getArchivedLeaflet(): " + e.getMessage());
            return null; 
        }

        return result[0];
    }

    /**
     * Vrati true, pokud j letak ulozen v archivu.
     * @param id_leaflet
     * @return true pokud letak je ulozen v archivu, jinak false
     */
    public boolean isArchived(int id_leaflet)
    {
        Cursor cursor;

        try
        {
            // If the query fails, the result is false, which addArchivedLeaflet treats as not
            // archived.
            cursor = c.sqlDb.query(TABLE_NAME, new String[]{TABLE_INDEX}, String.format("%s='%d'", TABLE_INDEX, id_leaflet), null, null, null, null);
            
            if (cursor.getCount() > 0)
            {
                cursor.close();
                return true;
            }
            else
            {
                cursor.close();
                return false;
            }
        } 
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Ulozeni leaflet.
     *
     * @param leaflet    Pozadovany leaflet k ulozeni.
     * @return Vraci false, pokud se ulozeni nepovede, jinak true.
     */
    public boolean addArchivedLeaflet(LeafletDetail leaflet)
    {
        // A null or already archived leaflet is rejected before any download state is recorded.
        if (leaflet == null || isArchived(leaflet.id))
            return false;
        
        CCurrentDownloads tmpCD = new CCurrentDownloads(context);
        // While the entry exists, getCorrectResource shows save_no_shadow for this id. The two
        // flags are the reverse of those in deleteArchivedLeaflet's call.
        tmpCD.addProcessingTask(leaflet.id, false, true); // Prijme informaci o tom, ze se stahuje.

        try
        {
            // A failed preview download is stored as an empty string, so the leaflet is still
            // archived. The image_url column holds this local path, not the source URL.
            String image_path = fileManip.downloadAndSave(leaflet.image_url); // stahnout image
            if (image_path == null)
                image_path = "";
            // Every value is bound as a string; a null seller or valid is stored as the text
            // "null" by String.valueOf.
            c.sqlDb.execSQL(String.format("INSERT INTO %s(leafletId, sellerId, seller, image_url, valid) VALUES(?, ?, ?, ?, ?);", TABLE_NAME),
                    new Object[]{
                            String.valueOf(leaflet.id),
                            String.valueOf(leaflet.seller_id),
                            String.valueOf(leaflet.seller),
                            image_path,
                            String.valueOf(leaflet.valid)});

            // The result is ignored, so the leaflet row stays even when pages is null or a page
            // insert fails.
            addArchivedLeafletPages(leaflet.id, leaflet.pages);

            // The processing entry is cleared on both the success and the exception paths, so the
            // icon cannot stay in the in-progress state.
            tmpCD.clear(leaflet.id); // uloz se zapise, proto muze byt vymazane
            tmpCD.close();
            return true;
        } catch (Exception e)
        {
            tmpCD.clear(leaflet.id); // uloz nenastala, proto vymaz
            tmpCD.close();
            return false;
        }
    }

    /**
     * Smaze vybranym letak z databaze. POZOR! takhle se maze leaflet, ktery byl igrnorovan, jeste informovat ze se maze!!
     */
    public boolean deleteArchivedLeaflet(int id_leaflet)
    {
        CCurrentDownloads tmpCD = new CCurrentDownloads(context);

        try
        {
            tmpCD.addProcessingTask(id_leaflet, true, false); // Prijme informaci o tom, ze se maze.
            
            // smazat nahled + vsechny stranky:
            LeafletDetail leaflet = getArchivedLeaflet(id_leaflet);
            // Page files are removed when page rows exist; the preview file is removed either way.
            if (leaflet != null)
            {
                // image_url here is the local path stored by addArchivedLeaflet, so deleteFile
                // gets a file path and not a URL.
                if (leaflet.pages != null)
                    for (String s : leaflet.pages)
                        fileManip.deleteFile(s);
                fileManip.deleteFile(leaflet.image_url);
            }

            // Page rows are removed before the leaflet row. If the second delete throws, the
            // method returns false with the leaflet row still present.
            c.sqlDb.execSQL(String.format("DELETE FROM %s WHERE leafletId='%d'", PAGE_TABLE_NAME, id_leaflet));
            c.sqlDb.execSQL(String.format("DELETE FROM %s WHERE leafletId='%d'", TABLE_NAME, id_leaflet));
            
            tmpCD.clear(id_leaflet); // vse probehlo ok
            
            // Success is checked by querying again. Because isArchived returns false on a failed
            // query, that case also reports true.
            if (isArchived(id_leaflet))
            {
                // mazani zkazilo
                tmpCD.close();
                return false;
            }
            else
            {
                // mazani proslo
                tmpCD.close();
                return true;
            }
            
        } 
        catch (Exception e)
        {
            tmpCD.clear(id_leaflet); // behem mazani se neco zkazilo
            tmpCD.close();
            return false;
        }
    }

    public String[] getArchivedLeafletPages(int id_leaflet)
    {
        String result[];
        Cursor cursor;

        try
        {
            // Rows are filtered by leafletId and sorted by pageId, so paths come back in pageId
            // order.
            cursor = c.sqlDb.query(PAGE_TABLE_NAME, new String[]{COLUMN_PAGEPATH},
                    String.format("%s=%d", TABLE_INDEX, id_leaflet), null, null, null, COLUMN_PAGEID);
            if (cursor.getCount() == 0)
            {
                cursor.close();
                CCore.debug("WARNING: getArchivedLeafletPages(): pages count = 0");
                // No pages gives null, not an empty array; getArchivedLeafletPagesCount maps this
                // to 0.
                return null;
            }
            else
            {
                result = new String[cursor.getCount()];
                cursor.moveToFirst();
                for (int i = 0; i < result.length; i++)
                {
                    result[i] = cursor.getString(cursor.getColumnIndex(COLUMN_PAGEPATH));
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } 
        catch (Exception e) 
        {
            CCore.debug("ERROR: getArchivedLeafletPages(): " + e.getMessage());
            return null; 
        }

        return result;
    }

    /**
     * Returns true when the loop finishes, even if some downloads were skipped. Returns false for
     * null input or on the first exception, and rows inserted before that exception remain.
     */
    public boolean addArchivedLeafletPages(int id_leaflet, String pages_source[])
    {
        if (pages_source != null)
        {
            try
            {
                // Sources for which isFileExist is true are not downloaded again; their own path is
                // stored. Downloads that return null are skipped, so the page table can hold fewer
                // rows than there are sources.
                for (String source : pages_source)
                {
                    // Stahnout jen nestazene obrazky:
                    String filepath = fileManip.isFileExist(source) ? source : fileManip.downloadAndSave(source);
                    if (filepath != null)
                        c.sqlDb.execSQL(String.format("INSERT INTO %s(%s, %s) VALUES(?, ?);", PAGE_TABLE_NAME, TABLE_INDEX, COLUMN_PAGEPATH),
                                new Object[]{id_leaflet, filepath});
                }

                return true;
            }
            catch (Exception e)
            {
                CCore.debug("ERROR: addArchivedLeafletPages(): cannot add page - " + e.getMessage());
                return false;
            }
        }
        
        return false;
    }

    public int getArchivedLeafletCount()
    {
        // This is the number of rows in the leaflet table, one per archived leaflet.
        return getTableColumnCount(TABLE_NAME, TABLE_INDEX);
    }

    public int getArchivedLeafletPagesCount(int leafletId)
    {
        // All page paths are loaded just to count them.
        String[] pages = getArchivedLeafletPages(leafletId);
        return pages == null ? 0 : pages.length;
    }

    /**
     * The result is the number of rows returned for the column, not a count of columns. An error
     * also gives 0, which cannot be told apart from an empty table.
     */
    public int getTableColumnCount(String table, String column)
    {
        int result = 0;
        
        try
        {
            Cursor cursor = c.sqlDb.query(table, new String[]{column}, null, null, null, null, null);
            result = cursor.getCount();
            cursor.close();
        } 
        catch (Exception e)
        {
            result = 0;
        }
        
        return result;
    }

    //*********************************************************************************************

    public int getCorrectResource(LeafletDetail leaf)
    {
        // The in-progress check comes first, so a leaflet that is being deleted and is still
        // archived shows save_no_shadow, not delete.
        if (currentDownloads.isBeingProcessed(leaf.id))
            return R.drawable.save_no_shadow;
        else if (isArchived(leaf.id))
            return R.drawable.delete;
        else
            return R.drawable.unsaved_no_shadow;
    }

    public void setImage(LeafletDetail leaf, ImageView view, boolean offline, boolean beingDownlaoded)
    {
        view.setImageResource(getCorrectResource(leaf));
        // The view is hidden only when online, archived and not being downloaded. For example,
        // offline=false, archived and beingDownlaoded=false gives INVISIBLE, while offline=true
        // keeps it visible with the delete icon.
        if (!offline && isArchived(leaf.id) && !beingDownlaoded)
            view.setVisibility(View.INVISIBLE);
        else
            view.setVisibility(View.VISIBLE);
    }

    //*********************************************************************************************

    public void close()
    {
        c.closeDb();
    }

    //*********************************************************************************************
    /**
     * Převede pole struktury LeafletDetail na pole struktury Leaflet.
     */
    public static Leaflet[] detailConverter(LeafletDetail source[])
    {
        if (source == null)
            return null;

        Leaflet[] result = new Leaflet[source.length];
        for (int i = 0; i < source.length; i++)
        {
            result[i] = new Leaflet();
            result[i].id = source[i].id;
            result[i].image_url = source[i].image_url;
            // Archived details carry no position, so lat and lon are set to zero.
            result[i].lat = 0.0f;
            result[i].lon = 0.0f;
            if (source[i].pages != null)
                result[i].page_count = source[i].pages.length;
            else
                result[i].page_count = 0;
            result[i].seller = source[i].seller;
            result[i].valid = source[i].valid;
            // The title repeats the seller name.
            result[i].title = source[i].seller;
        }

        // A zero-length input gives null, matching the null that getArchivedLeafletAll returns for
        // an empty table.
        if (result.length > 0)
            return result;
        else
            return null;
    }
}
