/*
 * Small list helpers that filter, map, flatten, slice and wrap lists. map, flatMap and take return
 * null for a null source, while asReadOnlyList turns null into an empty list.
 */
package com.jalteren.sdk.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CollectionUtils
{
    public static <T> List<T> filter( List<T> src, IPredicate<T> predicate) {
        List<T> res  = null;
        // With no predicate the result is a plain copy of src, or null for a null src; with a
        // predicate, src must be non-null.
        if( predicate == null ) {
            if( src != null ) { res = new ArrayList<T>( src ); }
        } else {
            res = new ArrayList<T>();
            T _val = null;
            for( T val : src ) {
                _val = val;
                if( predicate.apply( val) ) {
                    res.add( _val );
                }
            }
        }

        return res;
    }

    public static <T, R> List<R> map( List<T> src, IFunction<T, R> mapF ) {
        List<R> res  = null;
        if( src == null ) {
            res = null;
        } else {
            res = new ArrayList<R>();
            if( !src.isEmpty() ) {
                for( T val : src ) {
                    res.add( mapF.apply( val ) );
                }
            }
        }

        return res;
    }

    public static <T, R> List<R> flatMap( List<T> src, IFunction<T, List<R>> mapF ) {
        List<R> res  = null;
        if( src == null ) {
            res = null;
        }
        else {
            res = new ArrayList<R>();
            if( !src.isEmpty() ) {
                for( T val : src ) {
                    // Each mapF result must be non-null, since addAll is applied to it directly.
                    res.addAll( mapF.apply( val ) );
                }
            }
        }

        return res;
    }

    /**
     * Returns a subList view backed by src, or src itself when it is null or empty. For size 5 and
     * count 2, fromBegin gives indices 0..2 and otherwise 3..5; a count of 9 clamps to the whole
     * list. count must not be negative.
     */
    public static <T> List<T> take( List<T> src, int count, boolean fromBegin ) {
        return !( src == null || src.isEmpty() ) ?
                src.subList(
                        fromBegin ? 0 : Math.max( 0, src.size() - count ),
                        fromBegin ? Math.min( count, src.size() ) : src.size() ) :
                src;
    }

    /**
     * Wraps rather than copies, so later changes to list show through.
     */
    public static <T> List<T> asReadOnlyList( List<T> list ) {
        return Collections.unmodifiableList( list == null ? Collections.<T>emptyList() : list );
    }

    // TODO should in separate file
    public interface IPredicate<T>
    {
        boolean apply( T val );
    }

    // TODO should in separate file
    public interface IFunction<T, R>
    {
        R apply( T val );
    }
}
