/*
 * Consumer serving two screens through untyped first and second fields whose meaning depends on
 * caseIndex. Indexes 0 and 1 handle a course feature request for one PersonCourse on the
 * FragmentCourses$2 listener: 0 on success with a CourseFeature, 1 on failure with a Throwable.
 * Any other index delivers a ListOfCourses page to FragmentCourses along with its paging result.
 */
package seltavan.app.courses;

import io.reactivex.functions.Consumer;

import seltavan.app.common.ListViewWithPagination;
import seltavan.app.model.jsonclasses.CourseFeature;
import seltavan.app.model.jsonclasses.ListOfCourses;
import seltavan.app.model.jsonclasses.PersonCourse;

public final class CourseFeaturesCallback implements Consumer {
	public final Object first;
	public final Object second;
	public final int caseIndex;

	public CourseFeaturesCallback(Object first, Object second, int caseIndex) {
		this.caseIndex = caseIndex;
		this.first = first;
		this.second = second;
	}

	@Override
	public final void accept(Object value) {
		// Each branch casts first and second itself, so the constructor accepts any pair. A
		// mismatch only shows up here, as a ClassCastException.
		switch (caseIndex) {
			case 0:
				FragmentCourses$2 fragmentCourses$2 = (FragmentCourses$2) first;
				final PersonCourse personCourse2 = (PersonCourse) second;
				final CourseFeature features = (CourseFeature) value;
				FragmentCourses$2.handleFeatureClick(fragmentCourses$2, personCourse2, features);
				break;
			case 1:
				FragmentCourses$2 coursesListener = (FragmentCourses$2) first;
				final PersonCourse personCourse = (PersonCourse) second;
				final Throwable throwable = (Throwable) value;
				FragmentCourses$2.handleFeatureClickError(coursesListener, personCourse, throwable);
				break;
			default:
				FragmentCourses fragmentCourses = (FragmentCourses) first;
				ListViewWithPagination.DataResult pagingResult = (ListViewWithPagination.DataResult) second;
				final ListOfCourses response2 = (ListOfCourses) value;
				FragmentCourses.handleCoursesResult(fragmentCourses, pagingResult, response2);
				break;
		}
	}
}
