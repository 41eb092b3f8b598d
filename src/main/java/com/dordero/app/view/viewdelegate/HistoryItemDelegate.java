package com.dordero.app.view.viewdelegate;

/**
 * Declares no members and implements no interface.
 */
public class HistoryItemDelegate {
}
