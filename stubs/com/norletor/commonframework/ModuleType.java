// Stand-in for the maker's framework enum com.norletor.commonframework.ModuleType, which no
// registry serves.
package com.norletor.commonframework;

public enum ModuleType {
    Education, Enterprise, Legacy, Unknown
}
