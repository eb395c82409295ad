/*
 * Builds the product search form: a name field and spinners for sort order, category group,
 * category and seller, each backed by a list whose entry 0 is a placeholder with id UNSELECTED.
 * onCreate seeds these placeholders and the sort options, and starts location updates when
 * location is automatic. onCreateView binds the spinners, then an AsyncTask loads groups,
 * categories and sellers off the UI thread and appends them after the placeholders. Picking a
 * group rebuilds the category spinner from a filtered list, and the search button checks the
 * choices before swapping in TabSearchResults.
 */
package cz.braletix.zlacnene.products;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.core.CCategory;
import cz.braletix.zlacnene.core.CCategoryGroup;
import cz.braletix.zlacnene.core.CCore;
import cz.braletix.zlacnene.core.CProduct;
import cz.braletix.zlacnene.core.CSeller;
import cz.braletix.zlacnene.db.CLocation;
import cz.braletix.zlacnene.setup.LocationType;
import cz.braletix.zlacnene.tabs.LocationServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TabSearch extends Fragment {
	View mTabView;
	Context mContext;
	/**
	 * Group choices; entry 0 is the "choose type" placeholder and loaded groups are appended after
	 * it.
	 */
	List<CCategoryGroup.CategoryGroup> mCategoryGroups;
	List<CCategory.Category> mCategories;
	/**
	 * The list the category spinner and its listener index into; it is the same object as
	 * mCategories until a real group is picked.
	 */
	List<CCategory.Category> mCategoriesFiltered;
	List<CSeller.Seller> mSellers;
	CCategoryGroup.CategoryGroup mSelectedCategoryGroup;
	CCategory.Category mSelectedCategory;
	CSeller.Seller mSelectedSeller;
	String mSelectedName;
	/**
	 * Id of every placeholder entry; as the string "-1" it also marks the placeholder sort's URL
	 * parameter.
	 */
	public static int UNSELECTED = -1;
	public LocationServices locationServices;
	ProgressDialog mDialogLoad;
	ProgressDialog mDialogChange;

	ArrayAdapter<CCategoryGroup.CategoryGroup> adapterCategoryGroup;
	ArrayAdapter<CCategory.Category> adapterCategory;
	ArrayAdapter<CSeller.Seller> adapterSeller;
	ArrayAdapter<CProduct.SortType> adapterSorts;
	Spinner spinnerCategory;
	AdapterView.OnItemSelectedListener listener;
	int selectedPosition;
	/**
	 * Group position the category adapter was last built for; starting at 0 keeps the first
	 * placeholder selection from rebuilding it.
	 */
	int lastSetSubcategory;
	CLocation daoLocation;
	LocationManager lm;
	CProduct.SortType mSelectedSort;
	List<CProduct.SortType> mSortTypes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selectedPosition = 0;
		lastSetSubcategory = 0;
		mContext = getActivity();
		mCategoryGroups = new ArrayList<CCategoryGroup.CategoryGroup>();
		mCategoryGroups.add(new CCategoryGroup.CategoryGroup(UNSELECTED, this.getString(R.string.choose_type)));

		daoLocation = new CLocation(mContext);

		lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		locationServices = new LocationServices(lm, daoLocation);

		// Location updates run only in automatic mode; onResume repeats the same check after
		// onPause stops them.
		if ( daoLocation.getType() == LocationType.LOCATION_AUTOMATIC) {
			locationServices.startLocation();
		}
		
		mCategories = new ArrayList<CCategory.Category>();
		mCategoriesFiltered = new ArrayList<CCategory.Category>();
		mCategories.add(new CCategory.Category(UNSELECTED, this.getString(R.string.choose_category)));
		
		// Aliases the filtered list to the full one, so the first category adapter shows the
		// entries loaded later into mCategories.
		mCategoriesFiltered = mCategories;

		mSellers = new ArrayList<CSeller.Seller>();
		mSellers.add(new CSeller.Seller(UNSELECTED, this.getString(R.string.choose_retailer)));

		mSelectedName = "";
		
		listener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads from mCategoriesFiltered because the current category adapter is built on
				// it, so position matches the shown entry.
				mSelectedCategory = mCategoriesFiltered.get(position);
				selectedPosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}	
			
		};
		
		mSortTypes = new ArrayList<CProduct.SortType>();
		mSortTypes.add(new CProduct.SortType(this.getString(R.string.choose_sort_type), UNSELECTED + ""));

		// The distance sort is offered only if location data exists now; without it every later
		// sort entry sits one position earlier.
		if (locationServices.getLocationData(getActivity()) != null) {
			mSortTypes.add(new CProduct.SortType(this.getString(R.string.closest), CProduct.RESULT_ORDER_DISTANCE));
		}

		mSortTypes.add(new CProduct.SortType(this.getString(R.string.sort_type_price), CProduct.RESULT_ORDER_PRICE_ACTION));
		mSortTypes.add(new CProduct.SortType(this.getString(R.string.sort_type_discount_abs), CProduct.RESULT_ORDER_DISCOUNT_ABS));
		mSortTypes.add(new CProduct.SortType(this.getString(R.string.sort_type_discount_rel), CProduct.RESULT_ORDER_DISCOUNT_REL));
		mSortTypes.add(new CProduct.SortType(this.getString(R.string.sort_type_name), CProduct.RESULT_ORDER_NAME));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container there is nowhere to show the form, so no view is inflated.
		if (container == null) {
			return null;
		}
		View view;
		mTabView = view = inflater.inflate(
				R.layout.products_tab_search, container, false);
		// keeps the typed product name
		EditText filter = (EditText) view.findViewById(R.id.productName);
		TextWatcher inputNameWatcher = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Updated on every edit, so the search button always reads the current text.
				mSelectedName = s.toString();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		};
		filter.addTextChangedListener(inputNameWatcher);

		Spinner spinnerSorts = (Spinner) mTabView.findViewById(R.id.sortTypesSpinner);
		adapterSorts = new ArrayAdapter<CProduct.SortType>(mContext,
				android.R.layout.simple_spinner_item, mSortTypes);
		adapterSorts
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSorts.setAdapter(adapterSorts);
		spinnerSorts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mSelectedSort = mSortTypes.get(position);			
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		
		spinnerCategory = (Spinner) mTabView.findViewById(R.id.categoriesSpinner);
		// Hidden until a real group is chosen, since categories are shown per group.
		spinnerCategory.setVisibility(View.GONE);
		adapterCategory = new ArrayAdapter<CCategory.Category>(mContext,
				android.R.layout.simple_spinner_item, mCategoriesFiltered);
		adapterCategory
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCategory.setAdapter(adapterCategory);
		spinnerCategory.setOnItemSelectedListener(listener);

		
		Spinner spinnerCategoryGroup = (Spinner) mTabView.findViewById(R.id.typesSpinner);
		adapterCategoryGroup = new ArrayAdapter<CCategoryGroup.CategoryGroup>(
				mContext, android.R.layout.simple_spinner_item,
				mCategoryGroups);
		adapterCategoryGroup
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCategoryGroup.setAdapter(adapterCategoryGroup);

		spinnerCategoryGroup
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, final int position, long id) {
						// Any earlier category position is dropped, because the category list is
						// about to change.
						mSelectedCategoryGroup = mCategoryGroups.get(position);
						TabSearch.this.selectedPosition = 0;
						
						// Rebuilds only when the group changed. Example: going from position 0 to
						// 3 filters the categories, shows the spinner, builds a new adapter, opens
						// the list and sets lastSetSubcategory to 3; choosing 3 again skips all of
						// it.
						if (lastSetSubcategory != position) {
							adapterCategory.notifyDataSetInvalidated();						
							mDialogChange = new ProgressDialog(mContext);
							mDialogChange.setMessage(getString(R.string.loading));
							mDialogChange.setCancelable(true);
							mDialogChange.show();																									
						
							// filterCategories returns a new list for a real group, so mCategories
							// itself stays whole.
							mCategoriesFiltered = filterCategories(mCategories, mSelectedCategoryGroup);
							
							spinnerCategory = (Spinner) mTabView.findViewById(R.id.categoriesSpinner);

							if (position == 0) {
								spinnerCategory.setVisibility(View.GONE);
							} else {
								spinnerCategory.setVisibility(View.VISIBLE);
							}
							
							// A new adapter is needed because the old one is still bound to the
							// previous list object.
							adapterCategory = new ArrayAdapter<CCategory.Category>(mContext,
									android.R.layout.simple_spinner_item, mCategoriesFiltered);
							adapterCategory
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spinnerCategory.setAdapter(adapterCategory);
							spinnerCategory.setOnItemSelectedListener(listener);							
							
							if (position != 0) {
								spinnerCategory.performClick(); // opens the category list right away
							}
							
							lastSetSubcategory = position;							
							
							mDialogChange.dismiss();
						}						
							
							
						// Runs on every selection: returning to the group placeholder resets the
						// category to its placeholder, so a category from an earlier group is not
						// searched.
						if (position == 0) {
							mSelectedCategory = mCategories.get(0);
							spinnerCategory.setVisibility(View.GONE);
						} else {
							spinnerCategory.setVisibility(View.VISIBLE);
						}											
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});

		Spinner spinnerSeller = (Spinner) mTabView.findViewById(R.id.retailersSpinner);
		adapterSeller = new ArrayAdapter<CSeller.Seller>(mContext,
				android.R.layout.simple_spinner_item, mSellers);
		adapterSeller
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSeller.setAdapter(adapterSeller);
		spinnerSeller
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						mSelectedSeller = mSellers.get(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});

		// Shown until onPostExecute finishes; onDestroyView also dismisses it if the view goes
		// first.
		mDialogLoad = new ProgressDialog(getActivity());
		mDialogLoad.setMessage(getString(R.string.loading));
		mDialogLoad.setCancelable(true);
		mDialogLoad.show();

		class DownloadTypesTask extends AsyncTask<Long, Long, Long> {
			// Downloaded here in the background and added to the spinners' lists on the UI thread.
			List<CCategoryGroup.CategoryGroup> groups;
			List<CCategory.Category> categories;
			List<CSeller.Seller> sellers;
			
			@Override
			protected Long doInBackground(Long... params) {
				// Fewer than 2 entries means only the placeholder is there; lists kept by the
				// fragment from an earlier view are not downloaded again.
				if (mCategoryGroups.size() < 2) {
					groups = loadGroups();	
				}

				if (mCategories.size() < 2 ) {
					// loadCategories ignores its argument and fetches all categories; narrowing to
					// a group happens later in filterCategories.
					categories = loadCategories(mCategoryGroups);
				}
				if (mSellers.size() < 2) {
					sellers = loadSeller();	
				}
				
				return null;
			}

			protected void onProgressUpdate(Integer... progress) {				
			}

			@Override
			protected void onPostExecute(Long result) {
				// The size checks are made again, since a task of an earlier view may have filled
				// the lists meanwhile.
				if (groups != null && mCategoryGroups.size() < 2) {
					mCategoryGroups.addAll(groups);
				}
				if (categories != null && mCategories.size() < 2) {
					// Appending to mCategories also fills the list the first category adapter was
					// built on, so the notify call below shows them.
					mCategories.addAll(categories);
					mCategoriesFiltered = mCategories;
				}
				if (sellers != null && mSellers.size() < 2) {
					mSellers.addAll(sellers);
				}
				adapterCategoryGroup.notifyDataSetChanged();
				adapterCategory.notifyDataSetChanged();
				adapterSeller.notifyDataSetChanged();

				mDialogLoad.dismiss();
			}
		}
		DownloadTypesTask task = new DownloadTypesTask();
		// The Long parameters are not read by doInBackground.
		task.execute(new Long[]{null,null,null});

		Button searchButton = (Button) view.findViewById(R.id.searchButton);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A product name is required first; an empty name shows the
				// please_enter_product_name alert.
				if (mSelectedName != null && !mSelectedName.equals("")) {
					// Passes when no real group is chosen, or when a real group has a real
					// category. Example: group chosen but category still on "choose category"
					// leads to the no_category alert.
					if (mSelectedCategoryGroup == null
							|| mSelectedCategoryGroup.id == UNSELECTED
							|| (mSelectedCategory != null && mSelectedCategory.id != UNSELECTED)) {
						ProductsTabHost activity = (ProductsTabHost) getActivity();
						// The placeholder sort "-1" becomes the distance sort when location data
						// exists; otherwise "-1" is passed on as the order.
						if (mSelectedSort.urlParameter.equals(UNSELECTED + "")) {
							if (locationServices.getLocationData(getActivity()) != null) {
								mSelectedSort = new CProduct.SortType(getString(R.string.closest), CProduct.RESULT_ORDER_DISTANCE);
							}

						}
						TabSearchResults detail = new TabSearchResults(
								mSelectedName, mSelectedCategory == null ? UNSELECTED
										: mSelectedCategory.id, mSelectedSeller.id,
								mSelectedSort.urlParameter);

						FragmentTransaction ft = getActivity()
								.getSupportFragmentManager().beginTransaction();
						ft.replace(R.id.realtabcontent, detail);
						// On the back stack, pressing back returns to this form with its fields
						// still set.
						ft.addToBackStack(null);
						ft.commit();
					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(
								mContext);
						alert.setMessage(getString(R.string.no_category));
						alert.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								});
						alert.show();
					}

				} else {
					AlertDialog.Builder alert = new AlertDialog.Builder(
							mContext);
					alert.setMessage(getString(R.string.please_enter_product_name));
					alert.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							});
					alert.show();
				}
			}
		});

		return view;
	}

	/**
	 * A null result from getCategoryGroupAll becomes an empty list, so onPostExecute appends
	 * nothing.
	 */
	public List<CCategoryGroup.CategoryGroup> loadGroups() {
		CCategoryGroup cCategoryGroup = new CCategoryGroup(CCore.language, null, this
				.getActivity());
		CCategoryGroup.CategoryGroup[] ccategoryGroups = cCategoryGroup.getCategoryGroupAll();
		if (ccategoryGroups != null)
			return Arrays.asList(ccategoryGroups);
		else {
			List<CCategoryGroup.CategoryGroup> data = new ArrayList<CCategoryGroup.CategoryGroup>();

			return data;
		}
	}

	/**
	 * Returns a growable ArrayList of all categories, empty when the fetch yields null; the group
	 * list argument is not used.
	 */
	public List<CCategory.Category> loadCategories(List<CCategoryGroup.CategoryGroup> categoryGroups) {		
		List<CCategory.Category> categories = new ArrayList<CCategory.Category>();
		CCategory cCategory = new CCategory(CCore.language, null, this.getActivity());
		CCategory.Category[] ccategories = cCategory.getCategoryAll();
		if (ccategories != null)
			categories.addAll(Arrays.asList(ccategories));
		
		return categories;
	}

	/**
	 * Fetches the categories of one group id; a null result becomes an empty list.
	 */
	public List<CCategory.Category> loadCategories(int category_group_id) {
		CCategory cCategory = new CCategory(CCore.language, null, this.getActivity());
		CCategory.Category[] ccategories = cCategory
				.getCategoryAll(category_group_id);
		if (ccategories != null)
			return Arrays.asList(ccategories);
		else {
			List<CCategory.Category> data = new ArrayList<CCategory.Category>();

			return data;
		}
	}

	/**
	 * For the placeholder group it returns mCategories itself rather than the argument. Example:
	 * [placeholder, A(group 2), B(group 5), C(group 2)] with group id 2 gives [placeholder, A, C].
	 */
	public List<CCategory.Category> filterCategories(List<CCategory.Category> categories,  CCategoryGroup.CategoryGroup categoryGroup) {
		List<CCategory.Category> categoriesNew;
		if (categoryGroup.id == UNSELECTED) {
			categoriesNew = mCategories;
		} else {
			categoriesNew = new ArrayList<CCategory.Category>();
			// index 0 is the "choose category" entry and is always kept
			for (int i=0; i < categories.size(); i++) {
				// Index 0 is kept whatever its group id, so the filtered spinner still starts with
				// its placeholder.
				if (categories.get(i).id_category_group == categoryGroup.id || i == 0) {
					categoriesNew.add(categories.get(i));
				}
			}
		}
		
		return categoriesNew;
	}
	
	public List<CSeller.Seller> loadSeller() {
		CSeller cSeller = new CSeller(CCore.language, null, this.getActivity());
		CSeller.Seller[] cSellers = cSeller.getSellerAll();
		if (cSellers != null)
			return Arrays.asList(cSellers);
		else {
			List<CSeller.Seller> data = new ArrayList<CSeller.Seller>();

			return data;
		}
	}
	

    @Override
    public void onDestroyView() {
        // The loading dialog belongs to this view's activity, so it goes with the view.
        if (mDialogLoad != null) {
            mDialogLoad.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The location DAO lives as long as the fragment, not the view, so it is closed here.
        daoLocation.close();
        super.onDestroy();
    }


	@Override
	public void onPause() {
		// Location updates stop while the fragment is not in the foreground.
		locationServices.removeUpdates();
		super.onPause();
	}

	@Override
	public void onResume() {
		if ( daoLocation.getType() == LocationType.LOCATION_AUTOMATIC) {
			locationServices.startLocation();
		}

		super.onResume();
	}
}
