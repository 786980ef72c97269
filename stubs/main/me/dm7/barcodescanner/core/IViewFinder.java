// Stand-in for me.dm7.barcodescanner.core.IViewFinder (served as an AAR only): the code calls no member.
package me.dm7.barcodescanner.core;

public interface IViewFinder {
}
