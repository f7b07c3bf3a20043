#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied (their classes onto the class paths, their
# res to aapt) and links the app's resources with aapt: the R classes and the resource apk.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
exploded=$target/aars/exploded
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$exploded"

unpack() {  # folder of AARs, class folder they go to
	for aar in "$1"/*.aar; do
		[ -e "$aar" ] || continue
		dir=$exploded/$(basename "$aar" .aar)
		rm -rf "$dir" && mkdir -p "$dir"
		unzip -q -o "$aar" -d "$dir"
		if [ -f "$dir/classes.jar" ]; then
			unzip -q -o "$dir/classes.jar" -d "$2"
		fi
	done
}
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

aapt package -f -m --auto-add-overlay \
	-M "$base/src/main/AndroidManifest.xml" \
	-S "$base/src/main/res" \
	-S "$exploded/appcompat-v7-25.3.1/res" \
	-I /usr/share/android-framework-res/framework-res.apk \
	--extra-packages android.support.v7.appcompat \
	-J "$target/generated-sources/r" \
	-F "$target/resources.ap_"
