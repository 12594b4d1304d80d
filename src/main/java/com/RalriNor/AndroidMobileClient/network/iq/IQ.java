/*
 * Shared integer codes for request modes, single or multiple delete, and the entity types that
 * decide which queue a request joins.
 */
package com.RalriNor.AndroidMobileClient.network.iq;

public interface IQ {

    int MODE_CREATE = 1;
    int MODE_UPDATE = 2;
    int MODE_DELETE = 3;
    int MODE_DELETE_MULTIPLE = 1;
    int MODE_DELETE_SINGULAR = 0;

    int ENTITY_TYPE_EVENT = 100;
    int ENTITY_TYPE_REGULATION = 101;
    int ENTITY_TYPE_REMINDER = 102;
    int ENTITY_TYPE_NOTIFICATION = 103;

}
