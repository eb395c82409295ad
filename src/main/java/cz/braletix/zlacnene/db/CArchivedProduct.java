/*
 * Keeps saved products in one table keyed by id, each holding the texts, prices, discounts and the
 * local path of a downloaded preview. Prices are written as text with String.format("%f") and
 * parsed back after replacing commas with dots, so locales that use a decimal comma still
 * round-trip. Reads rebuild ProductDetail objects, and failures become null or false. The static
 * converter turns details into Product items and formats price and discount as display strings.
 * close() should be called when done.
 */
package cz.braletix.zlacnene.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.core.CProduct.Product;
import cz.braletix.zlacnene.core.CProduct.ProductDetail;

/**
 * obsluha tabulky ArchivedProducts
 */
public class CArchivedProduct
{
    public static final String TABLE_NAME = "ArchivedProducts";
    public static final String TABLE_INDEX = "id";

    public static final String TABLE_COLUMN_SELLER = "seller";
    public static final String TABLE_COLUMN_NAME = "name";
    public static final String TABLE_COLUMN_DESCRIPTION = "description";
    public static final String TABLE_COLUMN_PRICE_REGULAR = "price_regular";
    public static final String TABLE_COLUMN_PRICE_ACTION = "price_action";
    public static final String TABLE_COLUMN_PRICE_CURRENCY = "price_currency";
    public static final String TABLE_COLUMN_DISCOUNT_REL = "discount_rel";
    public static final String TABLE_COLUMN_DISCOUNT_ABS = "discount_abs";
    public static final String TABLE_COLUMN_IMAGE_URL = "image_url";
    public static final String TABLE_COLUMN_VALID = "valid";

    public CDb c;
    public CFileManip fileManip;
    Context             context;

    public CArchivedProduct(Context context)
    {
        this.context = context;
        // Products have no page table, so only this table is used through c.
        c = new CDb(context, TABLE_NAME, TABLE_INDEX);
        fileManip = new CFileManip(context);
    }

    /**
     * Vrati pole vsech ulozenych produktu
     */
    public ProductDetail[] getArchivedProductsAll()
    {
        Cursor cursor;
        ProductDetail[] result;

        try
        {
            // cteni tabulky
            cursor = c.sqlDb.query(TABLE_NAME, null, null, null, null, null, TABLE_INDEX);
            if (cursor.getCount() == 0)
            {
                cursor.close();
                result = null;
            }
            else
            {
                
                // naplneni daty
                result = new ProductDetail[cursor.getCount()];
                cursor.moveToFirst();
                for (int i = 0; i < result.length; i++)
                {
                    result[i] = new ProductDetail();
                    result[i].id = cursor.getInt(cursor.getColumnIndex(TABLE_INDEX));
                    result[i].seller = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_SELLER));
                    result[i].name = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_NAME));
                    result[i].description = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_DESCRIPTION));
                    // A stored "12,500000" becomes "12.500000" and parses to 12.5. A null price
                    // column throws here, and the catch then discards all rows.
                    result[i].price_regular = Float.parseFloat(cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_PRICE_REGULAR)).replace(",", "."));
                    result[i].price_action = Float.parseFloat(cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_PRICE_ACTION)).replace(",", "."));
                    result[i].price_currency = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_PRICE_CURRENCY));
                    // discount_rel is written as the text of an int and read back with getInt.
                    result[i].discount_rel = cursor.getInt(cursor.getColumnIndex(TABLE_COLUMN_DISCOUNT_REL));
                    result[i].discount_abs = Float.parseFloat(cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_DISCOUNT_ABS)).replace(",", "."));
                    result[i].image_url = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_IMAGE_URL));
                    result[i].valid = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_VALID));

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
     * Vrati informace o produktu urcenem id_product.
     */
    public ProductDetail getArchivedProduct(int id_product)
    {
        Cursor cursor;
        ProductDetail result;

        try
        {
            // The where clause is built by concatenating the int id.
            cursor = c.sqlDb.query(TABLE_NAME, null, TABLE_INDEX + "=" + id_product, null, null, null, null);
            if (cursor.getCount() == 0)
            {
                cursor.close();
                return null;
            }

            // naplneni daty
            cursor.moveToFirst();

            // Only the first matching row is read.
            result = new ProductDetail();
            result.id = cursor.getInt(cursor.getColumnIndex(TABLE_INDEX));
            result.seller = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_SELLER));
            result.name = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_NAME));
            result.description = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_DESCRIPTION));
            result.price_regular = Float.parseFloat(cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_PRICE_REGULAR)).replace(",", "."));
            result.price_action = Float.parseFloat(cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_PRICE_ACTION)).replace(",", "."));
            result.price_currency = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_PRICE_CURRENCY));
            result.discount_rel = cursor.getInt(cursor.getColumnIndex(TABLE_COLUMN_DISCOUNT_REL));
            result.discount_abs = Float.parseFloat(cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_DISCOUNT_ABS)).replace(",", "."));
            result.image_url = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_IMAGE_URL));
            result.valid = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_VALID));

            cursor.close();
        } 
        catch (Exception e) 
        {
            result = null; 
        }
        
        return result;
    }

    //*********************************************************************************************
    
    public boolean addArchivedProduct(ProductDetail product)
    {
        // No isArchived check is made here, unlike addArchivedLeaflet. A null product throws
        // inside the try, so the method returns false.
        try
        {
            String image_path = fileManip.downloadAndSave(product.image_url); // stahnout nahled
            if (image_path == null)
                image_path = "";
            // "%f" writes six decimals in the default locale; for example, 12.5 becomes
            // "12.500000", or "12,500000" where the decimal separator is a comma.
            c.sqlDb.execSQL(String.format("INSERT INTO %s(id, seller, name, description, price_regular, price_action, price_currency,discount_rel,discount_abs,image_url,valid) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);", TABLE_NAME),
                    new Object[]{
                            product.id,
                            String.valueOf(product.seller),
                            String.valueOf(product.name),
                            String.valueOf(product.description),
                            String.format("%f", product.price_regular),
                            String.format("%f", product.price_action),
                            String.valueOf(product.price_currency),
                            String.valueOf(product.discount_rel),
                            String.format("%f", product.discount_abs),
                            image_path,
                            String.valueOf(product.valid)});
        } catch (Exception e)
        {
            // The exception is only logged under the tag "DB"; the caller sees false.
            Log.d("DB", e.toString());
            return false;
        }

        return true;
    }

    //*********************************************************************************************

    /**
     * Smaze zadany produkt z databaze.
     */
    public boolean deleteArchivedProduct(int id)
    {
        try
        {
            // The row is read first to get the stored preview path. If no row exists, the DELETE
            // still runs and the method returns true.
            ProductDetail prod = getArchivedProduct(id);
            if (prod != null)
                fileManip.deleteFile(prod.image_url);
            // Table and column names are quoted with backticks, and the id is formatted with %d.
            c.sqlDb.execSQL(String.format("DELETE FROM `%s` WHERE `%s`=%d", TABLE_NAME, TABLE_INDEX, id));
        } 
        catch (Exception e) { return false; }

        return true;
    }

    //*********************************************************************************************

    public boolean isArchived(int id)
    {
        Cursor cursor;

        try
        {
            // A failed query returns false, the same result as an absent row.
            cursor = c.sqlDb.query(TABLE_NAME, new String[]{TABLE_INDEX}, String.format("%s=%d", TABLE_INDEX, id), null, null, null, null);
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

    //*********************************************************************************************

    public int getCorrectResource(ProductDetail product)
    {
        // Products have no in-progress state, so only two icons are possible.
        if (isArchived(product.id))
            return R.drawable.delete;
        else
            return R.drawable.unsaved_no_shadow;
    }

    public void setImage(ProductDetail product, ImageView view, boolean offline)
    {
        view.setImageResource(getCorrectResource(product));
        
        // The view is hidden only when online and archived; offline it stays visible with the
        // delete icon.
        if (!offline && isArchived(product.id))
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
     * Prevod pole ProductDetail na pole Product.
     *
     * @param source Pole ProductDetail, odkud zdrojova data.
     * @param discount_rel Pokud true, sleva se uvadi v procentech, jinak v mene.
     * @return Pokud bylo pole prazdne, vraci null, jinak vraci jeho prevod do Product.
     */
    public static Product[] productDetailToProductConverter(ProductDetail source[], boolean discount_rel)
    {
        if (source == null)
            return null;

        Product[] result = new Product[source.length];
        for (int i = 0; i < source.length; i++)
        {
            result[i] = new Product();
            result[i].id = source[i].id;
            result[i].image_url = source[i].image_url;
            // The &nbsp; entities are replaced in name, valid and seller, but not in description.
            // A null in any of these three throws, and the exception is not caught here.
            result[i].title = source[i].name.replace("&nbsp;", " ");
            // The action price is used, formatted with Float's default text. For example, 12.5 and
            // "CZK" give "12.5 CZK".
            result[i].price = source[i].price_action + " " + source[i].price_currency;
            result[i].valid = source[i].valid.replace("&nbsp;", " ");
            result[i].seller = source[i].seller.replace("&nbsp;", " ");
            result[i].distance = 0.0f;
            // With discount_rel, a value of 25 gives "25 %". Otherwise an absolute discount of 3.0
            // with "CZK" gives "3.0 CZK".
            if (discount_rel)
                result[i].discount = source[i].discount_rel + " " + "%";
            else
                result[i].discount = source[i].discount_abs + " " + source[i].price_currency;
        }  

        // A zero-length input gives null instead of an empty array, as the javadoc says.
        if (result.length > 0)
            return result;
        else
            return null;
    }

}
