package com.jalvelix.infinity.lean.info;

/**
 * This interface must be implemented by activities that contain this
 * fragment.
 */
public interface FragmentInteractionListener {
}
