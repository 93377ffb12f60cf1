package unnamed

import pdb.app.repo.category.TopSubcategory

/**
 * One page of the top subcategories pager: the subcategories shown side by side.
 */
data class PagerData(val subcategories: List<TopSubcategory>)
